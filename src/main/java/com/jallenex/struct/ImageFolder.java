/*
 * Tracks one folder: its path, a display name cut from that path, the path of a first picture, and
 * a count.
 */
package com.jallenex.struct;

/**
 * A folder of pictures on the device, as the picture picker lists it.
 */
public class ImageFolder {

	public ImageFolder() {
	}

	public ImageFolder(String dir) {
		// Goes through setDir so that name is filled too; a null dir throws NullPointerException
		// at the substring call.
		setDir(dir);
	}
	public String dir;
	public String firstImagePath;
	public String name;
	public int count;

	public String getDir() {
		return dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Also sets name, the last part of the path.
	 */
	public void setDir(String dir) {
		this.dir = dir;
		// lastIndexOf returns -1 when there is no '/', so adding 1 keeps the whole string. For
		// example, "/sdcard/DCIM" gives "DCIM", and "DCIM" stays "DCIM".
		this.name = dir.substring(dir.lastIndexOf('/') + 1);
	}

	/**
	 * Folders are the same when their dir is.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ImageFolder))
			return false;
		ImageFolder other = (ImageFolder) o;
		// Compares by dir alone, so a set keeps one folder per path even when counts or first
		// pictures differ; two null dirs are equal.
		return dir == null ? other.dir == null : dir.equals(other.dir);
	}

	@Override
	public int hashCode() {
		return dir == null ? 0 : dir.hashCode();
	}
}

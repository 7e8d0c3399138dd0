/*
 * Carries one picture and its edits between screens. writeToParcel and CREATOR.createFromParcel
 * must stay in lockstep. Each handles imgurl, labels, tietus, a matrix flag with its nine values,
 * tempFileName, isMainimg and index in that exact order, so a new field must go at the same place
 * in both.
 */
package com.jallenex.struct;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.jallenex.BiaoQianClass.BiaoQianPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture of a show being posted: its file, its tags, the stickers laid over it (tietus), the
 * pan/zoom matrix and the file the edit screen drew it into (tempFileName). isMainimg marks the
 * cover. Passed to and from the edit screen as a Parcelable; sent (without matrix) as JSON.
 */
public class PushSunItemImg implements Parcelable {
	public String imgurl;
	public List<BiaoQianPoint> labels = new ArrayList<BiaoQianPoint>();
	public List<PosterItem> tietus = new ArrayList<PosterItem>();
	public transient Matrix matrix;
	public String tempFileName;
	public boolean isMainimg;
	public int index;

	public PushSunItemImg(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public List<BiaoQianPoint> getLabels() {
		return labels;
	}

	public List<PosterItem> getTietus() {
		return tietus;
	}

	public void setTietus(List<PosterItem> tietus) {
		this.tietus = tietus;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public String getTempFileName() {
		return tempFileName;
	}

	public void setTempFileName(String tempFileName) {
		this.tempFileName = tempFileName;
	}

	public boolean isMainimg() {
		return isMainimg;
	}

	public void setIsMainimg(boolean isMainimg) {
		this.isMainimg = isMainimg;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imgurl);
		dest.writeTypedList(labels);
		dest.writeList(tietus);
		// A 0 or 1 flag goes first so the reader knows whether nine floats follow; a null matrix
		// writes only the flag.
		if (matrix == null) {
			dest.writeInt(0);
		} else {
			// getValues and setValues use the same nine-value layout, so the reader rebuilds
			// exactly this matrix.
			float[] values = new float[9];
			matrix.getValues(values);
			dest.writeInt(1);
			dest.writeFloatArray(values);
		}
		dest.writeString(tempFileName);
		// isMainimg travels as 1 or 0, and any non-zero value reads back as true.
		dest.writeInt(isMainimg ? 1 : 0);
		dest.writeInt(index);
	}

	public static final Parcelable.Creator<PushSunItemImg> CREATOR = new Parcelable.Creator<PushSunItemImg>() {
		@Override
		public PushSunItemImg createFromParcel(Parcel source) {
			PushSunItemImg item = new PushSunItemImg(source.readString());
			// The field initializer already created labels as an empty list, and readTypedList
			// fills that list in place.
			source.readTypedList(item.labels, BiaoQianPoint.CREATOR);
			item.tietus = new ArrayList<PosterItem>();
			// PosterItem's class loader is needed so readList can rebuild the sticker objects.
			source.readList(item.tietus, PosterItem.class.getClassLoader());
			if (source.readInt() != 0) {
				float[] values = new float[9];
				source.readFloatArray(values);
				item.matrix = new Matrix();
				item.matrix.setValues(values);
			}
			item.tempFileName = source.readString();
			item.isMainimg = source.readInt() != 0;
			item.index = source.readInt();
			return item;
		}

		@Override
		public PushSunItemImg[] newArray(int size) {
			return new PushSunItemImg[size];
		}
	};
}

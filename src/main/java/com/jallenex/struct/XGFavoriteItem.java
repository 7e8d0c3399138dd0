/*
 * A favourite product row with getters for the data fields; only checked, the one field callers
 * change, also has a setter.
 */
package com.jallenex.struct;

/**
 * A favourite product (favoritelist); checked is local.
 */
public class XGFavoriteItem {
	public long favoriteid;
	public long productid;
	public String productname;
	public double price;
	public String thumbnailurl1;
	public int salestatus;
	public long timestamp;
	/**
	 * checked starts false on every new row, so selections are lost whenever the list is rebuilt
	 * from fresh rows.
	 */
	public boolean checked;

	public long getFavoriteid() {
		return favoriteid;
	}

	public long getProductid() {
		return productid;
	}

	public String getProductname() {
		return productname;
	}

	public double getPrice() {
		return price;
	}

	public String getThumbnailurl1() {
		return thumbnailurl1;
	}

	public int getSalestatus() {
		return salestatus;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

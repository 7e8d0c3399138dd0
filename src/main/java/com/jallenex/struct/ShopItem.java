/*
 * One shop row. The fields are public and have getters only, so values are written straight into
 * the fields when the row is built.
 */
package com.jallenex.struct;

/**
 * A shop found by search (supplierlist); timestamp is the paging cursor.
 */
public class ShopItem {
	public long supplierid;
	public String shopname;
	public String shopimg;
	public long timestamp;

	public long getSupplierid() {
		return supplierid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getShopimg() {
		return shopimg;
	}

	public long getTimestamp() {
		return timestamp;
	}
}

/*
 * A read-only holder of one favourite shop. The fields are public with getters only, so values
 * arrive by direct field assignment and are read through the getters.
 */
package com.jallenex.struct;

/**
 * A favourite shop (supplierlist of getFavoriteSupplierList); addtime is the paging cursor.
 */
public class CollectShops {
	public long supplierid;
	public String shopname;
	public String shopdesc;
	public String shopimg;
	public long addtime;

	public long getSupplierid() {
		return supplierid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getShopdesc() {
		return shopdesc;
	}

	public String getShopimg() {
		return shopimg;
	}

	public long getAddtime() {
		return addtime;
	}
}

/*
 * A write-only holder of three string ids, set one by one through its setters; nothing here reads
 * them back.
 */
package com.jallenex.struct;

/**
 * Records that userid reached shop shopid through the sharer vuserid; kept by BigVInfoAsyncTask.
 */
public class BigVInfoItem {
	public String userid;
	public String vuserid;
	public String shopid;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setVuserid(String vuserid) {
		this.vuserid = vuserid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
}

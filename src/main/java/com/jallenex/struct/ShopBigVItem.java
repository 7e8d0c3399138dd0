/*
 * Two public string ids with no methods; callers set the fields directly.
 */
package com.jallenex.struct;

/**
 * A shop and the sharer who brought the buyer there; sent as the referees of SubmitOrder.
 */
public class ShopBigVItem {
	public String shopid;
	public String vuserid;
}

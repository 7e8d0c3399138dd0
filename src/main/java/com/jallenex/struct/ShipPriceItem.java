/*
 * The shipping price charged by one shop, keyed by shopid.
 */
package com.jallenex.struct;

public class ShipPriceItem {
	public long shopid;
	public double shipprice;

	public long getShopid() {
		return shopid;
	}

	public double getShipprice() {
		return shipprice;
	}
}

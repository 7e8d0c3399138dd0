/*
 * One shop's part of the order preview, holding its products and shipping price. shipprice is the
 * only value that can be set through a method.
 */
package com.jallenex.struct;

import java.util.List;

public class ConfirmOrderShopItem {
	public long shopid;
	public String shopname;
	public double shipprice;
	public List<ConfirmOrderProductItem> productlist;

	public long getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public double getShipprice() {
		return shipprice;
	}

	public void setShipprice(double shipprice) {
		this.shipprice = shipprice;
	}

	public List<ConfirmOrderProductItem> getProductlist() {
		return productlist;
	}
}

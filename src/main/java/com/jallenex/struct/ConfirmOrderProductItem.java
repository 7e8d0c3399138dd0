/*
 * Holds one product line of a shop in the order preview, with shopid tying it to a shop. cnt is
 * the only field with a setter; everything else is read through getters.
 */
package com.jallenex.struct;

import java.util.List;

public class ConfirmOrderProductItem {
	public long cartid;
	public long productid;
	public int skuid;
	public long shopid;
	public String title;
	public String pic;
	public double price;
	public int cnt;
	public int stock;
	public int salestatus;
	/**
	 * Null until assigned; nothing here creates the list.
	 */
	public List<ProductSpecs> specs;

	public long getCartid() {
		return cartid;
	}

	public long getProductid() {
		return productid;
	}

	public int getSkuid() {
		return skuid;
	}

	public long getShopid() {
		return shopid;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public double getPrice() {
		return price;
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public int getStock() {
		return stock;
	}

	public int getSalestatus() {
		return salestatus;
	}

	public List<ProductSpecs> getSpecs() {
		return specs;
	}
}

/*
 * A plain holder of one cart row, with read-only accessors except for cnt, the only value that can
 * be changed after loading.
 */
package com.jallenex.struct;

import java.util.List;

/**
 * A shopping cart row as the shop server sends it (GetShoppingCart productlist).
 */
public class CartProductItem {
	public long cartid;
	public long productid;
	public long skuid;
	public String title;
	public String pic;
	/**
	 * Held as a double, so totals built from it are subject to floating-point rounding.
	 */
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

	public long getSkuid() {
		return skuid;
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

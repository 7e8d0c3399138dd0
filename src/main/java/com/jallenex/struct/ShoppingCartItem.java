/*
 * A mutable cart row holding the cart, user, product and SKU ids, the display text, price,
 * quantity, stock, sale status and two separate selection markers. Every field has a setter, and
 * all but userid have a getter.
 */
package com.jallenex.struct;

/**
 * A cart row as the cart screen shows it: specs is the text "attr：value  ..." and checkstatus 1 means checked.
 */
public class ShoppingCartItem {
	public long cartid;
	public long userid;
	public long productid;
	public long skuid;
	public String title;
	public String pic;
	public double price;
	/**
	 * cnt is the quantity in the cart and stock the quantity available. Nothing here keeps cnt
	 * within stock, so code that changes cnt must check it.
	 */
	public int cnt;
	public int stock;
	public int salestatus;
	/**
	 * checkstatus and isChecked are independent: setting one never changes the other, so code that
	 * toggles a row must update the one its readers use.
	 */
	public int checkstatus;
	public String specs;
	public boolean isChecked;

	public long getCartid() {
		return cartid;
	}

	public void setCartid(long cartid) {
		this.cartid = cartid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getProductid() {
		return productid;
	}

	public void setProductid(long productid) {
		this.productid = productid;
	}

	public long getSkuid() {
		return skuid;
	}

	public void setSkuid(long skuid) {
		this.skuid = skuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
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

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getSalestatus() {
		return salestatus;
	}

	public void setSalestatus(int salestatus) {
		this.salestatus = salestatus;
	}

	public int getCheckstatus() {
		return checkstatus;
	}

	public void setCheckstatus(int checkstatus) {
		this.checkstatus = checkstatus;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}

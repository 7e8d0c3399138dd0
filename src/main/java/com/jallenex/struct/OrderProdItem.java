/*
 * A product line held in a Serializable object. Writing it with Java serialization also writes
 * specs, so the list and its orderProdSpecsItem elements must be Serializable as well, or a
 * NotSerializableException is thrown. Only productid, pic and returnstatus have setters.
 */
package com.jallenex.struct;

import java.io.Serializable;
import java.util.List;

/**
 * A product line of an order; returnstatus is null when no return was asked for.
 */
public class OrderProdItem implements Serializable {
	public long itemid;
	public long productid;
	public String productname;
	public String pic;
	public double adjustedprice;
	public int quantity;
	/**
	 * Uses Integer rather than int so that null can mean no return was asked for; unboxing a null
	 * value into an int throws NullPointerException.
	 */
	public Integer returnstatus;
	public List<orderProdSpecsItem> specs;

	public long getItemid() {
		return itemid;
	}

	public long getProductid() {
		return productid;
	}

	public void setProductid(long productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public double getAdjustedprice() {
		return adjustedprice;
	}

	public int getQuantity() {
		return quantity;
	}

	public Integer getReturnstatus() {
		return returnstatus;
	}

	public void setReturnstatus(Integer returnstatus) {
		this.returnstatus = returnstatus;
	}

	public List<orderProdSpecsItem> getSpecs() {
		return specs;
	}
}

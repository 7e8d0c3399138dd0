/*
 * One purchased line that can be shown: order and product ids, name, picture, sell and adjusted
 * prices, a star count, a review flag and a timestamp. There are no setters, so values go into the
 * public fields directly.
 */
package com.jallenex.struct;

/**
 * A bought product that can be shown (orderitemlist of ProductListToShow).
 */
public class XiuGouShaiItem {
	public long itemid;
	public long orderid;
	public long productid;
	public String productname;
	public String pic;
	public double sellprice;
	public double adjustedprice;
	public int star;
	public int isreview;
	public long timestamp;

	public long getItemid() {
		return itemid;
	}

	public long getOrderid() {
		return orderid;
	}

	public long getProductid() {
		return productid;
	}

	public String getProductname() {
		return productname;
	}

	public String getPic() {
		return pic;
	}

	public double getSellprice() {
		return sellprice;
	}

	public double getAdjustedprice() {
		return adjustedprice;
	}

	public int getStar() {
		return star;
	}

	public int getIsreview() {
		return isreview;
	}

	public long getTimestamp() {
		return timestamp;
	}
}

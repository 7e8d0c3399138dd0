/*
 * A product tile whose identity for equals and hashCode is the pair of productid and groupbuyid,
 * so the same product in two group buys counts as two items.
 */
package com.jallenex.struct;

/**
 * A product of a shop or group-buy list (productlist); timestamp is the paging cursor.
 */
public class XiuGouItem {
	public long productid;
	public String title;
	public String pic;
	public double price;
	public double discount;
	public int discountfanscnt;
	public long groupbuyid;
	public int status;
	public long timestamp;

	public long getProductid() {
		return productid;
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

	public double getDiscount() {
		return discount;
	}

	public int getDiscountfanscnt() {
		return discountfanscnt;
	}

	public long getGroupbuyid() {
		return groupbuyid;
	}

	public int getStatus() {
		return status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * One tile is one product in one group buy: XiuGouHomeAdapter leaves out an item it already shows.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof XiuGouItem)) {
			return false;
		}
		return productid == ((XiuGouItem) o).productid && groupbuyid == ((XiuGouItem) o).groupbuyid;
	}

	@Override
	public int hashCode() {
		// Uses the same two ids that equals compares, so equal items always share a hash. For
		// product 2 in group buy 7 the key is 2*31+7 = 69.
		return Long.valueOf(productid * 31 + groupbuyid).hashCode();
	}
}

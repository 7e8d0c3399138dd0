/*
 * One balance entry with a type code, the product and order it concerns, a title, an amount, a
 * date and a picture, all exposed through getters only.
 */
package com.jallenex.struct;

/**
 * A line of the balance details (GetBalanceDetailsList); date is the paging cursor.
 */
public class YueDetailItem {
	public int type;
	public long productid;
	public long orderid;
	public String title;
	public double money;
	public long date;
	public String showpic;

	public int getType() {
		return type;
	}

	public long getProductid() {
		return productid;
	}

	public long getOrderid() {
		return orderid;
	}

	public String getTitle() {
		return title;
	}

	public double getMoney() {
		return money;
	}

	public long getDate() {
		return date;
	}

	public String getShowpic() {
		return showpic;
	}
}

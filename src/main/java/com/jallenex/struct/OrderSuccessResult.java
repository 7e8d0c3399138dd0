/*
 * Holds only the new order's id, which is 0 until set.
 */
package com.jallenex.struct;

/**
 * SubmitOrder result.
 */
public class OrderSuccessResult {
	public long orderid;

	public long getOrderid() {
		return orderid;
	}
}

/*
 * Pairs the list of pay items with the account balance, kept as a double.
 */
package com.jallenex.struct;

import java.util.List;

public class PayMentBalance {
	public List<PayMentItem> list;
	public double balance;
}

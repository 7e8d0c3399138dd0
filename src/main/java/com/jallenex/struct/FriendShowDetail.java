/*
 * Holds one page of product shows and the overall count, both readable only through getters.
 */
package com.jallenex.struct;

import java.util.List;

/**
 * ProductShowList result: the shows posted about a product.
 */
public class FriendShowDetail {
	public long total_count;
	public List<FriendShowDetailItem> showlist;

	public long getTotal_count() {
		return total_count;
	}

	public List<FriendShowDetailItem> getShowlist() {
		return showlist;
	}
}

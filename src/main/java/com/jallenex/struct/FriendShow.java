/*
 * A read-only holder whose fields are public with getters only. totalstar is a double, and both
 * lists stay null until assigned.
 */
package com.jallenex.struct;

import java.util.List;

/**
 * ProductBuyerList result: the friends who bought a product; restfids are sent back to page.
 */
public class FriendShow {
	public double totalstar;
	public List<Long> restfids;
	public List<FriendShowItem> friendlist;

	public double getTotalstar() {
		return totalstar;
	}

	public List<Long> getRestfids() {
		return restfids;
	}

	public List<FriendShowItem> getFriendlist() {
		return friendlist;
	}
}

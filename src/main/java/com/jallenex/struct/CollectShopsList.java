/*
 * Wraps a list of CollectShops with a total count. collectShops is null until it is set, and
 * total_count starts at 0.
 */
package com.jallenex.struct;

import java.util.List;

public class CollectShopsList {
	public List<CollectShops> collectShops;
	public int total_count;

	public List<CollectShops> getCollectShops() {
		return collectShops;
	}

	public void setCollectShops(List<CollectShops> collectShops) {
		this.collectShops = collectShops;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}
}

/*
 * Wraps a favourites list: items returns the live list and items_$eq replaces it whole.
 */
package com.jallenex.struct;

import java.util.ArrayList;
import java.util.List;

public class XGFavoriteItemList {

	private List<XGFavoriteItem> items = new ArrayList<XGFavoriteItem>();

	public List<XGFavoriteItem> items() {
		return items;
	}

	public void items_$eq(List<XGFavoriteItem> items) {
		this.items = items;
	}
}

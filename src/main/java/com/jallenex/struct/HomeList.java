/*
 * items starts as an empty list. items_$eq swaps in another list, and clear() empties the current
 * list in place, skipping it when it is null. The two counts are kept as strings.
 */
package com.jallenex.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of shows (showlist); for the list of one user also that user (itemuser) and the counts.
 */
public class HomeList {

	private List<JsonHomeListItem> items = new ArrayList<JsonHomeListItem>();
	public JsonUserItem itemuser;
	public String fanscnt;
	public String followcnt;

	public List<JsonHomeListItem> items() {
		return items;
	}

	/**
	 * Stores the given list itself, so clear() later empties the caller's list too, and null is
	 * accepted.
	 */
	public void items_$eq(List<JsonHomeListItem> items) {
		this.items = items;
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}
}

/*
 * Wraps an address list: items returns the live list and items_$eq replaces it whole.
 */
package com.jallenex.struct;

import java.util.ArrayList;
import java.util.List;

public class XGAddressItemList {

	private List<XGAddressItem> items = new ArrayList<XGAddressItem>();

	public List<XGAddressItem> items() {
		return items;
	}

	public void items_$eq(List<XGAddressItem> items) {
		this.items = items;
	}
}

/*
 * Wraps a region list: items returns the live list and items_$eq replaces it whole.
 */
package com.jallenex.struct;

import java.util.ArrayList;
import java.util.List;

public class XGRegpathitemList {

	private List<XGRegpathitem> items = new ArrayList<XGRegpathitem>();

	public List<XGRegpathitem> items() {
		return items;
	}

	public void items_$eq(List<XGRegpathitem> items) {
		this.items = items;
	}
}

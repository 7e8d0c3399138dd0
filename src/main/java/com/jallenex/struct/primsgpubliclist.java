/*
 * Response object wrapping a list of primsgpublistitem entries; it starts as an empty ArrayList
 * that items_$eq replaces whole.
 */
package com.jallenex.struct;

import com.jallenex.bases.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class primsgpubliclist extends ResponseObject {

	private List<primsgpublistitem> items=new ArrayList<primsgpublistitem>();

	public List<primsgpublistitem> items() {
		return items;
	}

	public void items_$eq(List<primsgpublistitem> items) {
		this.items = items;
	}
}

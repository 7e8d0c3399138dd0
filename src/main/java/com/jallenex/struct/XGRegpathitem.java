/*
 * One region, held as an id and a name. It is Serializable so that XGAddressItem, which holds a
 * list of these, can be serialized whole.
 */
package com.jallenex.struct;

import java.io.Serializable;

/**
 * A region (province, city or county).
 */
public class XGRegpathitem implements Serializable {
	public long id;
	public String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

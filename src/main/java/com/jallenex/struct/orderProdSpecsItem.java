/*
 * One attribute and value of an ordered product; it is Serializable so it can travel with its
 * order.
 */
package com.jallenex.struct;

import java.io.Serializable;

public class orderProdSpecsItem implements Serializable {
	public String attribute;
	public String value;

	public String getAttribute() {
		return attribute;
	}

	public String getValue() {
		return value;
	}
}

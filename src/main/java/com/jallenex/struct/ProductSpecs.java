/*
 * An attribute and value pair that ProductSkus.equalSpecs compares field by field and
 * ProductSkus.getProductSpecs joins by value; pic has a getter only.
 */
package com.jallenex.struct;

/**
 * A spec of a SKU (attribute and value, with an optional picture).
 */
public class ProductSpecs {
	public String attribute;
	public String value;
	public String pic;

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPic() {
		return pic;
	}
}

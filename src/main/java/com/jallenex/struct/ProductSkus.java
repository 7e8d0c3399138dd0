/*
 * Describes one SKU of a product and answers two read-only questions about its spec list: whether
 * a set of picked specs all occur in it, and how its values read as one line. Neither method
 * changes specs.
 */
package com.jallenex.struct;

import java.util.List;

/**
 * A SKU of a product; upselling false means it is off sale.
 */
public class ProductSkus {
	public long skuid;
	public boolean upselling;
	public int stock;
	public double price;
	public List<ProductSpecs> specs;

	public long getSkuid() {
		return skuid;
	}

	public boolean getUpselling() {
		return upselling;
	}

	public int getStock() {
		return stock;
	}

	public double getPrice() {
		return price;
	}

	public List<ProductSpecs> getSpecs() {
		return specs;
	}

	/**
	 * True when every picked spec matches a spec of this SKU by attribute and value.
	 */
	public boolean equalSpecs(List<ProductSpecs> list) {
		if (specs == null || list == null) {
			return false;
		}
		// Each picked spec needs its own match. An empty pick therefore returns true, but a SKU
		// whose specs is null returns false even for an empty pick.
		for (ProductSpecs picked : list) {
			boolean found = false;
			for (ProductSpecs ps : specs) {
				if (ps.getAttribute() != null && ps.getAttribute().equals(picked.getAttribute())
						&& ps.getValue() != null && ps.getValue().equals(picked.getValue())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The spec values of this SKU joined by sep, e.g. "红色、XL".
	 */
	public String getProductSpecs(String sep) {
		StringBuilder sb = new StringBuilder();
		if (specs != null) {
			for (ProductSpecs ps : specs) {
				// The separator goes only between values, so values red and XL with sep "/" give
				// "red/XL".
				if (sb.length() > 0) {
					sb.append(sep);
				}
				sb.append(ps.getValue());
			}
		}
		return sb.toString();
	}
}

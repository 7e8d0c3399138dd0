/*
 * Holds one page of products together with the shop and the remaining group-buy ids. items starts
 * as an empty list, but supplierinfo and restgbids stay null until they are set, so callers must
 * check them before use.
 */
package com.jallenex.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Products of a shop list or group-buy list, with the shop (supplierinfo) and the group-buy ids
 * not sent yet (restgbids).
 */
public class XiuGouHomeList {

	private List<XiuGouItem> items = new ArrayList<XiuGouItem>();
	private Supplierinfo supplierinfo;
	/**
	 * restgbids holds Integer values while XiuGouItem.groupbuyid is a long, so comparing the two
	 * needs an explicit conversion.
	 */
	private List<Integer> restgbids;

	public List<XiuGouItem> items() {
		return items;
	}

	public void items_$eq(List<XiuGouItem> items) {
		this.items = items;
	}

	public Supplierinfo getSupplierinfo() {
		return supplierinfo;
	}

	public void setSupplierinfo(Supplierinfo supplierinfo) {
		this.supplierinfo = supplierinfo;
	}

	public List<Integer> getRestgbids() {
		return restgbids;
	}

	public void setRestgbids(List<Integer> restgbids) {
		this.restgbids = restgbids;
	}

	/**
	 * The shop of the list; isfavourite 1 when the user keeps it as a favourite.
	 */
	public static class Supplierinfo {
		/**
		 * favouritecnt and isfavourite are independent ints; changing one does not update the
		 * other.
		 */
		public String shopname;
		public String shopimg;
		public int favouritecnt;
		public int isfavourite;
		public long showupuserid;

		public String getShopname() {
			return shopname;
		}

		public String getShopimg() {
			return shopimg;
		}

		public int getFavouritecnt() {
			return favouritecnt;
		}

		public int getIsfavourite() {
			return isfavourite;
		}

		public long getShowupuserid() {
			return showupuserid;
		}
	}
}

/*
 * Product data with getters; only the favourite fields isfavorite, favoriteid and favoritecnt have
 * setters, so those are the values the client can change in place. getAllAttributeName is the one
 * method with logic: it walks skus and their specs to build a label of the distinct attribute
 * names. Collections start as null until filled, and the method handles that.
 */
package com.jallenex.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of getProductDetail. discount is a price multiplier; the times are server time
 * offsets; description is HTML; salestatus 1 means on sale.
 */
public class ProductDetail {
	public long productid;
	public String title;
	public ArrayList<String> pics;
	public double price;
	public double discount;
	public int discountfanscnt;
	public double groupbuyprice;
	public int groupbuystatus;
	public int soldcnt;
	public int totalcnt;
	public long serverts;
	public long startts;
	public long endts;
	public int salestatus;
	public int isfavorite;
	public long favoriteid;
	public int favoritecnt;
	public long shopid;
	public String shopname;
	public String shopimg;
	public int needfanscnt;
	public int fanscnt;
	public int needvip;
	public int vip;
	public String description;
	public ArrayList<ProductSkus> skus;

	public long getProductid() {
		return productid;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscount() {
		return discount;
	}

	public int getDiscountfanscnt() {
		return discountfanscnt;
	}

	public double getGroupbuyprice() {
		return groupbuyprice;
	}

	public int getGroupbuystatus() {
		return groupbuystatus;
	}

	public int getSoldcnt() {
		return soldcnt;
	}

	public int getTotalcnt() {
		return totalcnt;
	}

	public long getServerts() {
		return serverts;
	}

	public long getStartts() {
		return startts;
	}

	public long getEndts() {
		return endts;
	}

	public int getSalestatus() {
		return salestatus;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}

	public long getFavoriteid() {
		return favoriteid;
	}

	public void setFavoriteid(long favoriteid) {
		this.favoriteid = favoriteid;
	}

	public int getFavoritecnt() {
		return favoritecnt;
	}

	public void setFavoritecnt(int favoritecnt) {
		this.favoritecnt = favoritecnt;
	}

	public long getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getShopimg() {
		return shopimg;
	}

	public int getNeedfanscnt() {
		return needfanscnt;
	}

	public int getFanscnt() {
		return fanscnt;
	}

	public int getNeedvip() {
		return needvip;
	}

	public int getVip() {
		return vip;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<ProductSkus> getSkus() {
		return skus;
	}

	/**
	 * The attribute names used by the SKUs, each once and in order of first use, joined by sep,
	 * e.g. "颜色、尺码".
	 */
	public String getAllAttributeName(String sep) {
		// A list rather than a set, so the names keep the order of first use; contains scans the
		// list each time.
		List<String> names = new ArrayList<String>();
		if (skus != null) {
			for (ProductSkus sku : skus) {
				// Null SKUs and SKUs without specs are skipped instead of failing.
				if (sku == null || sku.getSpecs() == null) {
					continue;
				}
				for (ProductSpecs ps : sku.getSpecs()) {
					// Null attribute names are left out, and a name repeated across SKUs is kept
					// once. For example, SKUs with specs [颜色, 尺码] and [颜色, 尺码] give 颜色 then 尺码.
					if (ps.getAttribute() != null && !names.contains(ps.getAttribute())) {
						names.add(ps.getAttribute());
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			// sep goes only between names: one name gives just that name, and no names, including
			// a null skus, give an empty string.
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(name);
		}
		return sb.toString();
	}
}

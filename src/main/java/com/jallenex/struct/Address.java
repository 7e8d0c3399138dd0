/*
 * A plain holder for the delivery address fields. adressid identifies the address, and regionid
 * can be set but has no getter here.
 */
package com.jallenex.struct;

/**
 * Delivery address of an order preview (ConfirmOrderItem.adress).
 */
public class Address {
	/**
	 * Kept as a long, so an id beyond int range still fits.
	 */
	public long adressid;
	public long regionid;
	public String name;
	public String mobile;
	public String adress;

	public long getAdressid() {
		return adressid;
	}

	public void setAdressid(long adressid) {
		this.adressid = adressid;
	}

	public void setRegionid(long regionid) {
		this.regionid = regionid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}
}

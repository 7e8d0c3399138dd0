/*
 * A delivery address bean with a getter and setter for every field. It is Serializable so it can
 * be passed whole, which works because regionpath is an ArrayList of XGRegpathitem, itself
 * Serializable.
 */
package com.jallenex.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A delivery address of the user; regionpath runs from province to county.
 */
public class XGAddressItem implements Serializable {
	public long adressid;
	public String name;
	public String mobile;
	public String zipcode;
	public String adress;
	public long regionid;
	/**
	 * regionid and regionpath are separate fields and nothing here ties them together, so code
	 * that changes one must update the other.
	 */
	public ArrayList<XGRegpathitem> regionpath;
	public int isdefault;

	public long getAdressid() {
		return adressid;
	}

	public void setAdressid(long adressid) {
		this.adressid = adressid;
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

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public long getRegionid() {
		return regionid;
	}

	public void setRegionid(long regionid) {
		this.regionid = regionid;
	}

	public ArrayList<XGRegpathitem> getRegionpath() {
		return regionpath;
	}

	public void setRegionpath(ArrayList<XGRegpathitem> regionpath) {
		this.regionpath = regionpath;
	}

	public int getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}
}

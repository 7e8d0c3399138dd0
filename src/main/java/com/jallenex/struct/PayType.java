/*
 * Three public fields, payid, payname and gateway, each with a plain getter and setter and no
 * checks; they start as 0 or null.
 */
package com.jallenex.struct;

public class PayType {
	public int payid;
	public String payname;
	public String gateway;

	public int getPayid() {
		return payid;
	}

	public void setPayid(int payid) {
		this.payid = payid;
	}

	public String getPayname() {
		return payname;
	}

	public void setPayname(String payname) {
		this.payname = payname;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
}

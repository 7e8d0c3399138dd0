/*
 * Has the same three fields as PayType, with getters for all three and a setter only for gateway,
 * so only the gateway can be changed through a method.
 */
package com.jallenex.struct;

/**
 * gateway is "wechat", an "alipay..." name or "advanceaccount" (balance).
 */
public class PayMentItem {
	public int payid;
	public String payname;
	public String gateway;

	public int getPayid() {
		return payid;
	}

	public String getPayname() {
		return payname;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
}

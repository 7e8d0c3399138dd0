/*
 * A full order record: codes and type, status, price and freight, payment, shipping and group-buy
 * states, delivery details, a timestamp, the pay description and the product lines. It is
 * Serializable so the whole order can be handed on at once, which requires OrderProdItem to be
 * Serializable too. Setters exist only for orderid, the statuses, orderprice, the payment gateway
 * and type id, body, orderitemlist and tag_position; the other fields stay as read.
 */
package com.jallenex.struct;

import java.io.Serializable;
import java.util.List;

/**
 * An order (orderlist of OrderList, result of OrderDetail). body is the pay description;
 * tag_position is local.
 */
public class XiuGouOrderItem implements Serializable {
	public long orderid;
	public String ordercode;
	public String ordertype;
	/**
	 * orderstatus, paymentstatus, shippingstatus and groupbuystatus are independent ints; setting
	 * one never updates another.
	 */
	public int orderstatus;
	/**
	 * orderprice and freight are separate doubles, and nothing here adds freight into orderprice.
	 */
	public double orderprice;
	public double freight;
	public int paymentstatus;
	public String paymentgateway;
	public int paymenttypeid;
	public String paymenttypename;
	public int shippingstatus;
	public String shipname;
	public String shipcellphone;
	public String shipaddress;
	public String remark;
	public long timestamp;
	public int groupbuystatus;
	public long shopshowupid;
	public String body;
	/**
	 * Stays null until it is set, so code that iterates it must check first.
	 */
	public List<OrderProdItem> orderitemlist;
	/**
	 * tag_position is not transient, so it is serialized along with the order data.
	 */
	public int tag_position;

	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public double getOrderprice() {
		return orderprice;
	}

	public void setOrderprice(double orderprice) {
		this.orderprice = orderprice;
	}

	public double getFreight() {
		return freight;
	}

	public int getPaymentstatus() {
		return paymentstatus;
	}

	public String getPaymentgateway() {
		return paymentgateway;
	}

	public void setPaymentgateway(String paymentgateway) {
		this.paymentgateway = paymentgateway;
	}

	public int getPaymenttypeid() {
		return paymenttypeid;
	}

	public void setPaymenttypeid(int paymenttypeid) {
		this.paymenttypeid = paymenttypeid;
	}

	public String getPaymenttypename() {
		return paymenttypename;
	}

	public int getShippingstatus() {
		return shippingstatus;
	}

	public void setShippingstatus(int shippingstatus) {
		this.shippingstatus = shippingstatus;
	}

	public String getShipname() {
		return shipname;
	}

	public String getShipcellphone() {
		return shipcellphone;
	}

	public String getShipaddress() {
		return shipaddress;
	}

	public String getRemark() {
		return remark;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getGroupbuystatus() {
		return groupbuystatus;
	}

	public void setGroupbuystatus(int groupbuystatus) {
		this.groupbuystatus = groupbuystatus;
	}

	public long getShopshowupid() {
		return shopshowupid;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public List<OrderProdItem> getOrderitemlist() {
		return orderitemlist;
	}

	public void setOrderitemlist(List<OrderProdItem> orderitemlist) {
		this.orderitemlist = orderitemlist;
	}

	public int getTag_position() {
		return tag_position;
	}

	public void setTag_position(int tag_position) {
		this.tag_position = tag_position;
	}
}

/*
 * Groups one order preview: the address, pay type, ship type and per-shop lists. All fields are
 * public and null until assigned.
 */
package com.jallenex.struct;

import java.util.List;

/**
 * Order preview (PreviewOrderFromCart / PreviewOrderQuick result).
 */
public class ConfirmOrderItem {
	public Address adress;
	public PayType paytype;
	public ShipType shiptype;
	public List<ConfirmOrderShopItem> shoplist;

	public Address getAdress() {
		return adress;
	}

	public void setAdress(Address adress) {
		this.adress = adress;
	}

	public PayType getPaytype() {
		return paytype;
	}

	public void setPaytype(PayType paytype) {
		this.paytype = paytype;
	}

	public ShipType getShiptype() {
		return shiptype;
	}

	public void setShiptype(ShipType shiptype) {
		this.shiptype = shiptype;
	}

	/**
	 * The only accessor for shoplist; the list is replaced by assigning the public field.
	 */
	public List<ConfirmOrderShopItem> getShoplist() {
		return shoplist;
	}
}

/*
 * A shipping method, held as an id and a display name with plain getters and setters.
 */
package com.jallenex.struct;

public class ShipType {
	public int shipid;
	public String shipname;

	public int getShipid() {
		return shipid;
	}

	public void setShipid(int shipid) {
		this.shipid = shipid;
	}

	public String getShipname() {
		return shipname;
	}

	public void setShipname(String shipname) {
		this.shipname = shipname;
	}
}

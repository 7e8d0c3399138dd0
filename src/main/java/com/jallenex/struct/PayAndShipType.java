/*
 * A read-only holder of four public fields with getters. shiplist stays null unless it is filled,
 * and each ShipType in it is one allowed shipping option for this pay type.
 */
package com.jallenex.struct;

import java.util.List;

/**
 * A pay type with the ship types it allows (paytypelist of GetPayAndShip).
 */
public class PayAndShipType {
	public int payid;
	public String payname;
	public String gateway;
	public List<ShipType> shiplist;

	public int getPayid() {
		return payid;
	}

	public String getPayname() {
		return payname;
	}

	public String getGateway() {
		return gateway;
	}

	public List<ShipType> getShiplist() {
		return shiplist;
	}
}

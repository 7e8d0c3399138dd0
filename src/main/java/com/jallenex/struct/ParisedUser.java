/*
 * isfollowed and isfans are ints here, unlike the string flags of JsonGuanzhuItem. setIsfollowed
 * and setPosition are the only setters, and position starts at 0.
 */
package com.jallenex.struct;

/**
 * A user who liked a show (users of ParisedList); timestamp is the paging cursor, position is local.
 */
public class ParisedUser {
	public long id;
	public String nickname;
	public String pic;
	public String mobile;
	public int isfollowed;
	public int isfans;
	public String timestamp;
	public int position;

	public long getId() {
		return id;
	}

	public void setIsfollowed(int isfollowed) {
		this.isfollowed = isfollowed;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}

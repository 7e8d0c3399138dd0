/*
 * Four fields with getters only. ISTong returns Tong as an int rather than a boolean, so callers
 * do the comparison themselves.
 */
package com.jallenex.struct;

/**
 * A private-message conversation (one show and one partner) from the local database.
 */
public class PriMsgHomeListItem {
	public String ShowID;
	public String FOnwerID;
	public long Ispublic;
	public int Tong;

	public String getShowID() {
		return ShowID;
	}

	public String getFOnwerID() {
		return FOnwerID;
	}

	public long getIspublic() {
		return Ispublic;
	}

	public int ISTong() {
		return Tong;
	}
}

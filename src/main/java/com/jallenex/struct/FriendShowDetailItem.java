/*
 * Holds one show posted about a product; every field has a getter only.
 */
package com.jallenex.struct;

/**
 * subimgs is a JSON array string of the further pictures; timestamp is the paging cursor.
 */
public class FriendShowDetailItem {
	public long showid;
	public long userid;
	public String usernick;
	public String userimg;
	/**
	 * An int flag kept exactly as given.
	 */
	public int ispublic;
	public String pic;
	public String description;
	/**
	 * Kept as raw text; callers must parse the JSON array themselves, and nothing here checks that
	 * it is valid.
	 */
	public String subimgs;
	public long timestamp;

	public long getShowid() {
		return showid;
	}

	public long getUserid() {
		return userid;
	}

	public String getUsernick() {
		return usernick;
	}

	public String getUserimg() {
		return userimg;
	}

	public int getIspublic() {
		return ispublic;
	}

	public String getPic() {
		return pic;
	}

	public String getDescription() {
		return description;
	}

	public String getSubimgs() {
		return subimgs;
	}

	public long getTimestamp() {
		return timestamp;
	}
}

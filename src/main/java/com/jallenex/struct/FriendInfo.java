/*
 * Holds the basic profile of one friend. isfollowed is the only field with a setter, so it is the
 * one value that can change after loading.
 */
package com.jallenex.struct;

/**
 * friendinfo of getFriendInfo; isfollowed 1 means the current user follows this friend.
 */
public class FriendInfo {
	public long id;
	public String nickname;
	public String pic;
	public int isfollowed;

	public long getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPic() {
		return pic;
	}

	public int getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(int isfollowed) {
		this.isfollowed = isfollowed;
	}
}

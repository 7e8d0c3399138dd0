/*
 * Holds one ranked friend. point is kept as text, and only id, mobile and level can be read
 * through methods.
 */
package com.jallenex.struct;

/**
 * A friend in the contribution ranking (users of UserPointList); level is set by the screen.
 */
public class FriendCircle {
	public long id;
	public String nickname;
	public String pic;
	public String mobile;
	public String point;
	public String level;

	public long getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}

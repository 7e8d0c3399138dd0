/*
 * Holds one entry with a friend id, a name, a picture and three ints (star, buycnt, showcnt). Each
 * value is read back through a getter with no checks.
 */
package com.jallenex.struct;

public class FriendShowItem {
	public long friendid;
	public String name;
	public String pic;
	public int star;
	public int buycnt;
	public int showcnt;

	public long getFriendid() {
		return friendid;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public int getStar() {
		return star;
	}

	public int getBuycnt() {
		return buycnt;
	}

	public int getShowcnt() {
		return showcnt;
	}
}

/*
 * Holds one comment participant. ContentFriendList keys its entries on id, so id must be set
 * before the item is added.
 */
package com.jallenex.struct;

/**
 * A user taking part in the comments of a show (users of getcomment). JalleNexTool.GetByfield
 * finds items by the field name id.
 */
public class ContentUserItem {
	/**
	 * Renaming this field breaks lookups made by field name.
	 */
	public long id;
	public String nickname;
	public String pic;
	public long sex;

	public void setId(long id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setSex(long sex) {
		this.sex = sex;
	}
}

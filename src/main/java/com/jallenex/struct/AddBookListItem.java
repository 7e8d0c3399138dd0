/*
 * A plain holder with public fields and matching accessors. Two setters do more than store:
 * setSortLetters keeps a derived initial, and setId(String) parses the id.
 */
package com.jallenex.struct;

/**
 * A friend or contact: filled by Gson from the server (search users, follow userinfo) and by the
 * friend database. contactname, sortLetters and isSelected are local only.
 */
public class AddBookListItem {
	public long id;
	public String nickname;
	public String pic;
	public int sex;
	public String mobile;
	public int isfollowed;
	public int isfans;
	/**
	 * These start as null, null and false, and nothing here fills them, so they keep those values
	 * until a setter runs.
	 */
	public String contactname;
	public String sortLetters;
	public boolean isSelected;

	public long getId() {
		return id;
	}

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(int isfollowed) {
		this.isfollowed = isfollowed;
	}

	public int getIsfans() {
		return isfans;
	}

	public void setIsfans(int isfans) {
		this.isfans = isfans;
	}

	public String getContactname() {
		return contactname;
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/** Keeps the pinyin initial (A-Z, "#" for any other) of the name the list sorts by. */
	public void setSortLetters(String sortLetters) {
		// The stored value is what PinyinComparator.initial returns, not the argument, so
		// getSortLetters gives back that result rather than the name passed in.
		this.sortLetters = com.jallenex.utils.PinyinComparator.initial(sortLetters);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setId(String id) {
		// Long.parseLong throws NumberFormatException for null, empty or non-numeric text such as
		// "12a". For example, "42" sets id to 42.
		this.id = Long.parseLong(id);
	}
}

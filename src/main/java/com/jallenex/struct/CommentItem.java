/*
 * A flat holder for one message-centre row: PL_ fields, PLINFO_ fields and the commenter's
 * nickname, picture and contact name. The only logic is GetToHome, which decides from
 * PLINFO_GONGKAI alone whether the home page may open.
 */
package com.jallenex.struct;

/**
 * A row of the message centre (comments, likes and notices on a show), read from the comment table.
 */
public class CommentItem {
	/**
	 * The ids and flags in the PL_ group are strings, so code comparing them must compare text, as
	 * GetToHome does with "1", rather than numbers.
	 */
	public String PL_ID;
	public String PL_SHOWID;
	public String PL_UID;
	public String PL_SHOWURL;
	public String PL_TYPE;
	public String PL_CANTALK;
	public String PL_GONGKAI;
	public String PL_SHOWUID;
	public String PL_FID;
	/**
	 * PL_ISPUBLIC and PL_COMMENTTYPE are the only int fields; they stay 0 when never set.
	 */
	public int PL_ISPUBLIC;
	public int PL_COMMENTTYPE;
	public String PLINFO_ID;
	public String PLINFO_PLID;
	public String PLINFO_MSG;
	public String PLINFO_TYPE;
	/**
	 * The time is kept as text; nothing in this class parses it.
	 */
	public String PLINFO_TIME;
	/**
	 * PLINFO_READ has a setter but no getter here.
	 */
	public String PLINFO_READ;
	public String PLINFO_GONGKAI;
	/**
	 * nickname, pic and contactName start as null, and contactName has only a setter.
	 */
	public String nickname;
	public String pic;
	public String contactName;

	public String getPL_ID() {
		return PL_ID;
	}

	public void setPL_ID(String PL_ID) {
		this.PL_ID = PL_ID;
	}

	public String getPL_SHOWID() {
		return PL_SHOWID;
	}

	public void setPL_SHOWID(String PL_SHOWID) {
		this.PL_SHOWID = PL_SHOWID;
	}

	public String getPL_UID() {
		return PL_UID;
	}

	public void setPL_UID(String PL_UID) {
		this.PL_UID = PL_UID;
	}

	public String getPL_SHOWURL() {
		return PL_SHOWURL;
	}

	public void setPL_SHOWURL(String PL_SHOWURL) {
		this.PL_SHOWURL = PL_SHOWURL;
	}

	public String getPL_TYPE() {
		return PL_TYPE;
	}

	public void setPL_TYPE(String PL_TYPE) {
		this.PL_TYPE = PL_TYPE;
	}

	public String getPL_CANTALK() {
		return PL_CANTALK;
	}

	public void setPL_CANTALK(String PL_CANTALK) {
		this.PL_CANTALK = PL_CANTALK;
	}

	public String getPL_GONGKAI() {
		return PL_GONGKAI;
	}

	public void setPL_GONGKAI(String PL_GONGKAI) {
		this.PL_GONGKAI = PL_GONGKAI;
	}

	public String getPL_SHOWUID() {
		return PL_SHOWUID;
	}

	public void setPL_SHOWUID(String PL_SHOWUID) {
		this.PL_SHOWUID = PL_SHOWUID;
	}

	public String getPL_FID() {
		return PL_FID;
	}

	public void setPL_FID(String PL_FID) {
		this.PL_FID = PL_FID;
	}

	public int getPL_ISPUBLIC() {
		return PL_ISPUBLIC;
	}

	public void setPL_ISPUBLIC(int PL_ISPUBLIC) {
		this.PL_ISPUBLIC = PL_ISPUBLIC;
	}

	public int getPL_COMMENTTYPE() {
		return PL_COMMENTTYPE;
	}

	public void setPL_COMMENTTYPE(int PL_COMMENTTYPE) {
		this.PL_COMMENTTYPE = PL_COMMENTTYPE;
	}

	public String getPLINFO_ID() {
		return PLINFO_ID;
	}

	public void setPLINFO_ID(String PLINFO_ID) {
		this.PLINFO_ID = PLINFO_ID;
	}

	public String getPLINFO_PLID() {
		return PLINFO_PLID;
	}

	public void setPLINFO_PLID(String PLINFO_PLID) {
		this.PLINFO_PLID = PLINFO_PLID;
	}

	public String getPLINFO_MSG() {
		return PLINFO_MSG;
	}

	public void setPLINFO_MSG(String PLINFO_MSG) {
		this.PLINFO_MSG = PLINFO_MSG;
	}

	public String getPLINFO_TYPE() {
		return PLINFO_TYPE;
	}

	public void setPLINFO_TYPE(String PLINFO_TYPE) {
		this.PLINFO_TYPE = PLINFO_TYPE;
	}

	public String getPLINFO_TIME() {
		return PLINFO_TIME;
	}

	public void setPLINFO_TIME(String PLINFO_TIME) {
		this.PLINFO_TIME = PLINFO_TIME;
	}

	public void setPLINFO_READ(String PLINFO_READ) {
		this.PLINFO_READ = PLINFO_READ;
	}

	public String getPLINFO_GONGKAI() {
		return PLINFO_GONGKAI;
	}

	public void setPLINFO_GONGKAI(String PLINFO_GONGKAI) {
		this.PLINFO_GONGKAI = PLINFO_GONGKAI;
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

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/**
	 * The commenter's home may be opened only when the entry is public (PLINFO_GONGKAI "1").
	 */
	public boolean GetToHome() {
		// equals is called on the literal, so a null PLINFO_GONGKAI gives false rather than an
		// exception. "1" gives true, while "0", " 1" and "01" give false. PL_GONGKAI and
		// PL_ISPUBLIC play no part.
		return "1".equals(PLINFO_GONGKAI);
	}
}

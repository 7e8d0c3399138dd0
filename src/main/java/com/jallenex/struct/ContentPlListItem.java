/*
 * Holds one show comment with the user and comment it answers. forcommentid is text, while the
 * other ids are longs.
 */
package com.jallenex.struct;

/**
 * A comment of a show (commentlist of getcomment); anonymous 1 means posted anonymously.
 */
public class ContentPlListItem {
	public long id;
	public long showid;
	public long userid;
	/**
	 * foruserid has a setter but no getter here.
	 */
	public long foruserid;
	/**
	 * Starts as null, unlike the long ids, which start at 0.
	 */
	public String forcommentid;
	public String content;
	/**
	 * Stored as received; this class does no conversion of the time.
	 */
	public long pubtimestamp;
	public int anonymous;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getShowid() {
		return showid;
	}

	public void setShowid(long showid) {
		this.showid = showid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public void setForuserid(long foruserid) {
		this.foruserid = foruserid;
	}

	public String getForcommentid() {
		return forcommentid;
	}

	public void setForcommentid(String forcommentid) {
		this.forcommentid = forcommentid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getPubtimestamp() {
		return pubtimestamp;
	}

	public void setPubtimestamp(long pubtimestamp) {
		this.pubtimestamp = pubtimestamp;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}
}

/*
 * A read-only view: four public fields with getters and no setters, so values come from parsing
 * the message text or from direct field writes.
 */
package com.jallenex.struct;

/**
 * Body of a shared private message (MsgType 4): tp 1 is a product, else a show.
 */
public class JsonMsginfo {
	public int tp;
	public String showid;
	public String vuserid;
	public String pic;

	public int getTp() {
		return tp;
	}

	public String getShowid() {
		return showid;
	}

	public String getVuserid() {
		return vuserid;
	}

	public String getPic() {
		return pic;
	}
}

/*
 * A plain message record with matching getters and setters, though SunType and HomeImgUrl have
 * setters only. Identity rests on PriMsgID alone, so the same message built twice, for example
 * once when saved locally and again when it arrives, compares equal and hashes alike, and a set or
 * list check drops the copy. Time, state and content fields play no part in equality.
 */
package com.jallenex.struct;

import java.io.Serializable;

/**
 * A private message. MsgType: 0 text, 1 picture, 2 tongta, 3 gongka, 4 share (JsonMsginfo JSON).
 * Sendstats: 0 sending, 1 sent, 2 failed. MsgData is the client time in ms; Timesnap is the gap to
 * the message before it, set by the chat adapter. Serializable because the IM service broadcasts it.
 */
public class PriMsgListItem implements Serializable {
	public String FromID;
	public String ToID;
	public String PriMsgID;
	public String ShowID;
	public long SunType;
	public String MsgInfo;
	public long MsgType;
	public long MsgData;
	public int Sendstats;
	public String HomeImgUrl;
	public long Isgongkai;
	public long Ispublic;
	public long Timesnap;

	public String getFromID() {
		return FromID;
	}

	public void setFromID(String FromID) {
		this.FromID = FromID;
	}

	public String getToID() {
		return ToID;
	}

	public void setToID(String ToID) {
		this.ToID = ToID;
	}

	public String getPriMsgID() {
		return PriMsgID;
	}

	public void setPriMsgID(String PriMsgID) {
		this.PriMsgID = PriMsgID;
	}

	public String getShowID() {
		return ShowID;
	}

	public void setShowID(String ShowID) {
		this.ShowID = ShowID;
	}

	public void setSunType(long SunType) {
		this.SunType = SunType;
	}

	public String getMsgInfo() {
		return MsgInfo;
	}

	public void setMsgInfo(String MsgInfo) {
		this.MsgInfo = MsgInfo;
	}

	public long getMsgType() {
		return MsgType;
	}

	public void setMsgType(long MsgType) {
		this.MsgType = MsgType;
	}

	public long getMsgData() {
		return MsgData;
	}

	public void setMsgData(long MsgData) {
		this.MsgData = MsgData;
	}

	public int getSendstats() {
		return Sendstats;
	}

	public void setSendstats(int Sendstats) {
		this.Sendstats = Sendstats;
	}

	public void setHomeImgUrl(String HomeImgUrl) {
		this.HomeImgUrl = HomeImgUrl;
	}

	public long getIsgongkai() {
		return Isgongkai;
	}

	public void setIsgongkai(long Isgongkai) {
		this.Isgongkai = Isgongkai;
	}

	public long getIspublic() {
		return Ispublic;
	}

	public void setIspublic(long Ispublic) {
		this.Ispublic = Ispublic;
	}

	public long getTimesnap() {
		return Timesnap;
	}

	public void setTimesnap(long Timesnap) {
		this.Timesnap = Timesnap;
	}

	/**
	 * One message is one PriMsgID: the chat adapter leaves out a message it already shows.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An item with a null PriMsgID never equals any other object, not even another item whose
		// id is also null; it still equals itself through the identity check above.
		if (!(o instanceof PriMsgListItem) || PriMsgID == null) {
			return false;
		}
		// Only the ids are compared, so two items with the same id but different Sendstats count
		// as one message.
		return PriMsgID.equals(((PriMsgListItem) o).PriMsgID);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which fits equals because null-id items equal only themselves.
		return PriMsgID == null ? 0 : PriMsgID.hashCode();
	}
}

/*
 * Holds a show in a mutable form, with a getter and setter for most fields. A few fields (cantalk,
 * cantalkreal, ispublic, longitude, latitude) have a setter but no plain getter, and ispublic is
 * read only through getispublic. To cross between screens, writeToParcel flattens all 27 fields
 * into a Parcel and CREATOR rebuilds a fresh object from it. The two sides share no state and
 * depend only on reading values back in exactly the order they were written.
 */
package com.jallenex.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A show as the screens keep it (built from JsonHomeListItem): ids and counts as strings, sundate
 * in ms since 1970 as a string, subimgs and label as JSON array strings. type 1 is a bought product
 * (shaidan). Passed between screens as a Parcelable.
 */
public class HomeListItem implements Parcelable {
	public String showid;
	public String onwerid;
	public String content;
	public String dpcount;
	public String imgsrc;
	public String praisecount;
	public String sundate;
	public long suntype;
	public int cantalk;
	public int cantalkreal;
	public long onwersex;
	/**
	 * Held as a boolean here but sent through the parcel as an int.
	 */
	public boolean liked;
	public String label;
	public double distance;
	public long ispublic;
	public String nickname;
	public String headImg;
	public double longitude;
	public double latitude;
	public int type;
	public long goodsid;
	public int star;
	public int imgcount;
	public String subimgs;
	public String voicedescription;
	public int isdel;
	public boolean showdate;

	public String getShowid() {
		return showid;
	}

	public void setShowid(String showid) {
		this.showid = showid;
	}

	public String getOnwerid() {
		return onwerid;
	}

	public void setOnwerid(String onwerid) {
		this.onwerid = onwerid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDpcount() {
		return dpcount;
	}

	public void setDpcount(String dpcount) {
		this.dpcount = dpcount;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public String getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(String praisecount) {
		this.praisecount = praisecount;
	}

	public String getSundate() {
		return sundate;
	}

	public void setSundate(String sundate) {
		this.sundate = sundate;
	}

	public long getSuntype() {
		return suntype;
	}

	public void setSuntype(long suntype) {
		this.suntype = suntype;
	}

	public void setCantalk(int cantalk) {
		this.cantalk = cantalk;
	}

	public void setCantalkReal(int cantalkreal) {
		this.cantalkreal = cantalkreal;
	}

	public long getOnwersex() {
		return onwersex;
	}

	public void setOnwersex(long onwersex) {
		this.onwersex = onwersex;
	}

	public boolean getLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setIspublic(long ispublic) {
		this.ispublic = ispublic;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImg() {
		return headImg;
	}

	/**
	 * Despite the name, this writes headImg, the value that getHeadImg returns.
	 */
	public void setImg(String headImg) {
		this.headImg = headImg;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(long goodsid) {
		this.goodsid = goodsid;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getImgcount() {
		return imgcount;
	}

	public void setImgcount(int imgcount) {
		this.imgcount = imgcount;
	}

	public String getSubimgs() {
		return subimgs;
	}

	public void setSubimgs(String subimgs) {
		this.subimgs = subimgs;
	}

	public String getVoicedescription() {
		return voicedescription;
	}

	public void setVoicedescription(String voicedescription) {
		this.voicedescription = voicedescription;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public boolean isShowdate() {
		return showdate;
	}

	public void setShowdate(boolean showdate) {
		this.showdate = showdate;
	}

	/**
	 * Any ispublic above 0 counts as public; 0 and negative values do not. For example, 2 gives
	 * true and -1 gives false.
	 */
	public boolean getispublic() {
		return ispublic > 0;
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors or other special objects are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format. createFromParcel reads the same 27 values in the
		// same order and with the same types, so adding, removing or moving a field must be done
		// in both places, or every later field is read as the wrong value.
		dest.writeString(showid);
		dest.writeString(onwerid);
		dest.writeString(content);
		dest.writeString(dpcount);
		dest.writeString(imgsrc);
		dest.writeString(praisecount);
		dest.writeString(sundate);
		dest.writeLong(suntype);
		dest.writeInt(cantalk);
		dest.writeInt(cantalkreal);
		dest.writeLong(onwersex);
		// The boolean is written as 1 or 0; the reading side treats any non-zero value as true.
		dest.writeInt(liked ? 1 : 0);
		dest.writeString(label);
		dest.writeDouble(distance);
		dest.writeLong(ispublic);
		dest.writeString(nickname);
		dest.writeString(headImg);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeInt(type);
		dest.writeLong(goodsid);
		dest.writeInt(star);
		dest.writeInt(imgcount);
		dest.writeString(subimgs);
		dest.writeString(voicedescription);
		dest.writeInt(isdel);
		// Written last, so it must stay the last value read in createFromParcel.
		dest.writeInt(showdate ? 1 : 0);
	}

	/**
	 * Android uses this to rebuild items from a Parcel. It starts from the no-argument constructor
	 * and fills the fields directly, without going through the setters.
	 */
	public static final Parcelable.Creator<HomeListItem> CREATOR = new Parcelable.Creator<HomeListItem>() {
		@Override
		public HomeListItem createFromParcel(Parcel source) {
			HomeListItem item = new HomeListItem();
			item.showid = source.readString();
			item.onwerid = source.readString();
			item.content = source.readString();
			item.dpcount = source.readString();
			item.imgsrc = source.readString();
			item.praisecount = source.readString();
			item.sundate = source.readString();
			item.suntype = source.readLong();
			item.cantalk = source.readInt();
			item.cantalkreal = source.readInt();
			item.onwersex = source.readLong();
			// Reverses the 1/0 write: any non-zero int reads as true.
			item.liked = source.readInt() != 0;
			item.label = source.readString();
			item.distance = source.readDouble();
			item.ispublic = source.readLong();
			item.nickname = source.readString();
			item.headImg = source.readString();
			item.longitude = source.readDouble();
			item.latitude = source.readDouble();
			item.type = source.readInt();
			item.goodsid = source.readLong();
			item.star = source.readInt();
			item.imgcount = source.readInt();
			item.subimgs = source.readString();
			item.voicedescription = source.readString();
			item.isdel = source.readInt();
			item.showdate = source.readInt() != 0;
			return item;
		}

		@Override
		public HomeListItem[] newArray(int size) {
			// Returns an array of nulls of the given size, as Parcelable.Creator requires.
			return new HomeListItem[size];
		}
	};
}

/*
 * Carries a followed user or fan between screens. The plain fields have getters and setters (sex
 * has only a getter), writeToParcel flattens them into a Parcel, and CREATOR rebuilds a new object
 * from it. The follow and fan flags are strings rather than ints, so callers compare them as text.
 */
package com.jallenex.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A followed user or fan (users of getFollowList); isfollowed and isfans are "1" or "0".
 * Also carries the user to open on the other-user screens.
 */
public class JsonGuanzhuItem implements Parcelable {
	public String id;
	public String nickname;
	public String pic;
	public int sex;
	public String mobile;
	public String isfollowed;
	public String isfans;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}

	public String getIsfans() {
		return isfans;
	}

	public void setIsfans(String isfans) {
		this.isfans = isfans;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the format. CREATOR reads id, nickname, pic, sex, mobile, isfollowed and
		// isfans in this same order with matching types, so both sides must change together or the
		// values shift into the wrong fields.
		dest.writeString(id);
		dest.writeString(nickname);
		dest.writeString(pic);
		dest.writeInt(sex);
		dest.writeString(mobile);
		dest.writeString(isfollowed);
		dest.writeString(isfans);
	}

	/**
	 * Builds the object with the no-argument constructor and fills its fields directly; strings
	 * written as null come back as null.
	 */
	public static final Parcelable.Creator<JsonGuanzhuItem> CREATOR = new Parcelable.Creator<JsonGuanzhuItem>() {
		@Override
		public JsonGuanzhuItem createFromParcel(Parcel source) {
			JsonGuanzhuItem item = new JsonGuanzhuItem();
			item.id = source.readString();
			item.nickname = source.readString();
			item.pic = source.readString();
			item.sex = source.readInt();
			item.mobile = source.readString();
			item.isfollowed = source.readString();
			item.isfans = source.readString();
			return item;
		}

		@Override
		public JsonGuanzhuItem[] newArray(int size) {
			// Returns an array of nulls of the given size, as Parcelable.Creator requires.
			return new JsonGuanzhuItem[size];
		}
	};
}

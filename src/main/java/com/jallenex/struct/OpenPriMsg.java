/*
 * Carries the arguments for opening a private-message screen. Getters and setters cover every
 * field. writeToParcel writes the three strings and then the three longs, and CREATOR reads them
 * back into a new object in that same order, so the Parcel holds no names, only positions. Unset
 * values travel as null for the strings and 0 for the longs.
 */
package com.jallenex.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the private-message screen is opened with: the show, the partner (fid) and the public
 * and gongkai states of the show.
 */
public class OpenPriMsg implements Parcelable {
	public String showid;
	public String fid;
	public String homeImgUrl;
	public long sunType;
	public long ispublic;
	public long isgongkai;

	public String getShowid() {
		return showid;
	}

	public void setShowid(String showid) {
		this.showid = showid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getHomeImgUrl() {
		return homeImgUrl;
	}

	public void setHomeImgUrl(String homeImgUrl) {
		this.homeImgUrl = homeImgUrl;
	}

	public long getSunType() {
		return sunType;
	}

	public void setSunType(long sunType) {
		this.sunType = sunType;
	}

	public long getIspublic() {
		return ispublic;
	}

	public void setIspublic(long ispublic) {
		this.ispublic = ispublic;
	}

	public long getIsgongkai() {
		return isgongkai;
	}

	public void setIsgongkai(long isgongkai) {
		this.isgongkai = isgongkai;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters: createFromParcel reads showid, fid and homeImgUrl, then sunType, ispublic
		// and isgongkai. Moving or adding a write without matching the read shifts every later
		// value.
		dest.writeString(showid);
		dest.writeString(fid);
		dest.writeString(homeImgUrl);
		dest.writeLong(sunType);
		dest.writeLong(ispublic);
		dest.writeLong(isgongkai);
	}

	public static final Parcelable.Creator<OpenPriMsg> CREATOR = new Parcelable.Creator<OpenPriMsg>() {
		@Override
		public OpenPriMsg createFromParcel(Parcel source) {
			// Starts from the no-argument constructor and assigns the fields directly instead of
			// using the setters.
			OpenPriMsg item = new OpenPriMsg();
			item.showid = source.readString();
			item.fid = source.readString();
			item.homeImgUrl = source.readString();
			item.sunType = source.readLong();
			item.ispublic = source.readLong();
			item.isgongkai = source.readLong();
			return item;
		}

		@Override
		public OpenPriMsg[] newArray(int size) {
			// Returns an array of nulls of the given size, as Parcelable.Creator requires.
			return new OpenPriMsg[size];
		}
	};
}

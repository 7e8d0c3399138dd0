/*
 * Holds the three balance figures and can travel between screens as a Parcelable.
 */
package com.jallenex.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Balance survey (GetBalanceSurvey).
 */
public class YueItem implements Parcelable {
	public double totalbalance;
	public double availablebalance;
	public double unavailablebalance;

	public double getTotalbalance() {
		return totalbalance;
	}

	public double getAvailablebalance() {
		return availablebalance;
	}

	public double getUnavailablebalance() {
		return unavailablebalance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The three doubles are written in a fixed order and CREATOR reads them back in the same
		// order; changing either side alone mixes up the figures.
		dest.writeDouble(totalbalance);
		dest.writeDouble(availablebalance);
		dest.writeDouble(unavailablebalance);
	}

	public static final Parcelable.Creator<YueItem> CREATOR = new Parcelable.Creator<YueItem>() {
		@Override
		public YueItem createFromParcel(Parcel source) {
			YueItem item = new YueItem();
			item.totalbalance = source.readDouble();
			item.availablebalance = source.readDouble();
			item.unavailablebalance = source.readDouble();
			return item;
		}

		@Override
		public YueItem[] newArray(int size) {
			return new YueItem[size];
		}
	};
}

/*
 * Holds one tag on an image: an id, a type code, a text, a second string that is passed on for
 * playback, and an x/y position, each with a getter and setter. It travels between Android
 * components as a Parcelable, and writeToParcel and CREATOR must keep the same fixed field order.
 */
package com.jallenex.BiaoQianClass;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallenex.bases.ResponseObject;

public class BiaoQianPoint extends ResponseObject implements Parcelable
{
 
	private int id; 
	private String s;
	private int t;
	/**
	 * BiaoQianView stores x and y as pixel offsets divided by its width, so they are fractions of
	 * the square view, normally from 0 to 1.
	 */
	private float x;
	private String vs;
	private float y;

	public float getX()
	{
		return x;
	}
	public void setX(float x)
	{
		this.x = x;
	}

	public float getY()
	{
		return y;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public int getMarkTempId()
	{
		return id;
	}
	public void setMarkTempId(int markTempId)
	{
		this.id = markTempId;
	}

	public String getMarkStr()
	{
		return s;
	}
	public void setMarkStr(String markStr)
	{
		this.s = markStr;
	}
	public void setItype(int itype)
	{
		this.t = itype;
	}
	public int getItype()
	{
		return t;
	}
	public void setVideoStr(String videoStr)
	{
		this.vs = videoStr;
	}
	public String getVideoStr()
	{
		return vs;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}



    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order is id, type, text, video string, x, y. createFromParcel reads in exactly this
        // order, so adding or moving a field means changing both places together, or values land
        // in the wrong fields.
        dest.writeInt(getMarkTempId());
        dest.writeInt(getItype());
        dest.writeString(getMarkStr());
        dest.writeString(getVideoStr());
        dest.writeFloat(getX());
        dest.writeFloat(getY());


    }

    public static final Parcelable.Creator<BiaoQianPoint> CREATOR = new Creator<BiaoQianPoint>() {
        public BiaoQianPoint createFromParcel(Parcel source) {
            BiaoQianPoint biaoQianPoint = new BiaoQianPoint();
            biaoQianPoint.setMarkTempId(source.readInt());
            biaoQianPoint.setItype(source.readInt());
            biaoQianPoint.setMarkStr(source.readString());
            biaoQianPoint.setVideoStr(source.readString());
            biaoQianPoint.setX(source.readFloat());
            biaoQianPoint.setY(source.readFloat());
            return biaoQianPoint;
        }

        public BiaoQianPoint[] newArray(int size) {
            return new BiaoQianPoint[size];
        }
    };
}

/*
 * Six public fields, each with a getter and none with a setter, so values arrive only through
 * direct field writes or JSON parsing.
 */
package com.jallenex.struct;

/**
 * A tag on a show picture; same keys as BiaoQianPoint.
 */
public class HomeItemLables {
	public int id;
	public String s;
	public int t;
	public float x;
	public float y;
	public String vs;

	public int getId() {
		return id;
	}

	public String getS() {
		return s;
	}

	public int getT() {
		return t;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getVs() {
		return vs;
	}
}

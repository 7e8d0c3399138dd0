/*
 * Builds the built-in stickers once per process from a fixed table of drawables and hands the same
 * list to every caller. getInstance is synchronized so that two threads starting together still
 * create only one instance.
 */
package com.jallenex.struct;

import com.jallenex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers built into the app, shown when the sticker store has none: each is drawn from its
 * resource (NAME is empty).
 */
public class TietuList {

	private static TietuList instance = null;
	private List<TietuItem> items = new ArrayList<TietuItem>();

	/**
	 * Array order decides IDREAL: entry i gets id i, so inserting a drawable in the middle
	 * renumbers every later sticker.
	 */
	private static final int[] RES = { R.drawable.tietushow0, R.drawable.tietushow1, R.drawable.tietushow2,
			R.drawable.tietushow3, R.drawable.tietushow4, R.drawable.tietushow5, R.drawable.tietushow6,
			R.drawable.tietushow7, R.drawable.tietushow8, R.drawable.tietushow9, R.drawable.tietushow10,
			R.drawable.tietushow11, R.drawable.tietushow12, R.drawable.tietushow13, R.drawable.tietushow14,
			R.drawable.tietushow15, R.drawable.tietushow16, R.drawable.tietushow17, R.drawable.tietushow18 };

	private TietuList() {
		for (int i = 0; i < RES.length; i++) {
			TietuItem item = new TietuItem();
			item.IDREAL = i;
			item.NAME = "";
			item.FPATH = "";
			item.srcid = RES[i];
			items.add(item);
		}
	}

	public static synchronized TietuList getInstance() {
		if (instance == null) {
			instance = new TietuList();
		}
		return instance;
	}

	/**
	 * Returns the live list rather than a copy, so any change a caller makes is seen by every
	 * later caller.
	 */
	public List<TietuItem> items() {
		return items;
	}
}

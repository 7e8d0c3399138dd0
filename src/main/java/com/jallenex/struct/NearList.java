/*
 * A shared queue of ids. items_$eq loads a new batch and getnextids drains it from the front. Both
 * are synchronized on the single instance, so a load and a take cannot interleave.
 */
package com.jallenex.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the nearby shows not loaded yet (restids of the near reply); each page takes the next ones.
 */
public class NearList {

	private static NearList instance = null;
	private List<Integer> items = new ArrayList<Integer>();

	public static synchronized NearList getInstance() {
		if (instance == null) {
			instance = new NearList();
		}
		return instance;
	}

	public synchronized void items_$eq(List<Integer> items) {
		// Copies the given list, so later changes to the caller's list do not reach the queue;
		// null gives an empty queue.
		this.items = items == null ? new ArrayList<Integer>() : new ArrayList<Integer>(items);
	}

	/**
	 * Takes up to cnt ids off the front of the list and gives them comma separated ("" when none
	 * are left).
	 */
	public synchronized String getnextids(int cnt) {
		StringBuilder sb = new StringBuilder();
		while (cnt > 0 && items.size() > 0) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			// Because 0 is an int, this removes by index, not the value 0. For example, ids
			// [5,8,9] with cnt 2 give "5,8" and leave [9].
			sb.append(items.remove(0));
			cnt--;
		}
		return sb.toString();
	}
}

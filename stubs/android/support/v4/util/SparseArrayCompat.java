/*
 * Keeps values in a platform SparseArray and forwards each call to it unchanged.
 */
package android.support.v4.util;

import android.util.SparseArray;

/**
 * Stand-in for android.support.v4.util.SparseArrayCompat, which support-v4 r7 (the only
 * support-v4 that Maven Central serves) lacks and Etsy's StaggeredGridView (grid library 1.0.5)
 * uses for its views with transient state: the members it calls, handed on to SparseArray.
 */
public class SparseArrayCompat<E> {

	private final SparseArray<E> items = new SparseArray<E>();

	public void put(int key, E value) {
		items.put(key, value);
	}

	public int indexOfKey(int key) {
		return items.indexOfKey(key);
	}

	public E valueAt(int index) {
		return items.valueAt(index);
	}

	public void removeAt(int index) {
		items.removeAt(index);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}
}

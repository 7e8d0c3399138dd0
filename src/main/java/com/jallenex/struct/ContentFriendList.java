/*
 * A process-wide singleton whose list is guarded by the instance lock. add keeps at most one user
 * per id by removing the old entry before appending.
 */
package com.jallenex.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The users met in show comments, shared by the comment screens; found by id.
 */
public class ContentFriendList {

	private static ContentFriendList instance = null;
	private List<ContentUserItem> items = new ArrayList<ContentUserItem>();

	public static synchronized ContentFriendList getInstance() {
		if (instance == null) {
			instance = new ContentFriendList();
		}
		return instance;
	}

	/**
	 * A user already held under the same id is replaced.
	 */
	public synchronized void add(ContentUserItem item) {
		if (item == null) {
			return;
		}
		// getfriend synchronizes on the same lock that add already holds, so this nested call does
		// not block.
		ContentUserItem old = getfriend(item.id);
		if (old != null) {
			items.remove(old);
		}
		// The new item goes to the end, so a replaced user moves to the back of the list.
		items.add(item);
	}

	public synchronized ContentUserItem getfriend(long id) {
		// A linear scan that returns the first match, or null when no user has the id.
		for (ContentUserItem item : items) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}
}

/*
 * Keeps a map per show id from user id to that user's assigned name. All access is synchronized on
 * the single instance.
 */
package com.jallenex.struct;

import java.util.HashMap;
import java.util.Map;

/**
 * The names anonymous users get in a show: each user of a show gets "匿名好友N" in order of first
 * appearance, kept until clearuse().
 */
public class TouXiangList {

	private static TouXiangList instance = null;
	private Map<Long, Map<Long, TouXiangListItem>> shows = new HashMap<Long, Map<Long, TouXiangListItem>>();

	public static synchronized TouXiangList getInstance() {
		if (instance == null) {
			instance = new TouXiangList();
		}
		return instance;
	}

	/**
	 * Creates the show's map and the user's entry on first use. The number is the map size before
	 * insertion plus one, and an existing entry comes back unchanged: in one show, users 10, 20
	 * and then 10 again get 1, 2 and 1.
	 */
	public synchronized TouXiangListItem get(long showid, long userid) {
		Map<Long, TouXiangListItem> users = shows.get(showid);
		if (users == null) {
			users = new HashMap<Long, TouXiangListItem>();
			shows.put(showid, users);
		}
		TouXiangListItem item = users.get(userid);
		if (item == null) {
			item = new TouXiangListItem();
			item.nick = "匿名好友" + (users.size() + 1);
			users.put(userid, item);
		}
		return item;
	}

	/**
	 * Forgets the names given so far.
	 */
	public synchronized void clearuse() {
		shows.clear();
	}
}

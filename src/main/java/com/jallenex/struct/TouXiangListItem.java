/*
 * Holds one nick, set by TouXiangList.get and read through getNick.
 */
package com.jallenex.struct;

/**
 * The name under which an anonymous user appears in one show.
 */
public class TouXiangListItem {
	public String nick;

	public String getNick() {
		return nick;
	}
}

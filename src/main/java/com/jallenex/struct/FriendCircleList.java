/*
 * Wraps the ranked friends in listgz together with a success flag.
 */
package com.jallenex.struct;

import java.util.List;

public class FriendCircleList {
	public List<FriendCircle> listgz;
	public boolean success;
}

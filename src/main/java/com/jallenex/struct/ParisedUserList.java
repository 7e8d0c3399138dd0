/*
 * A page of users who liked a show, plus anonymouslikecnt, a separate int count.
 */
package com.jallenex.struct;

import java.util.List;

public class ParisedUserList {
	public List<ParisedUser> listgz;
	public int anonymouslikecnt;
}

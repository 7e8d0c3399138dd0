/*
 * Seven public fields; sex and isfollowed are strings, while isfriend is an int.
 */
package com.jallenex.struct;

/**
 * userinfo of GetShowOfMine: the owner of a show list.
 */
public class JsonUserItem {
	public String pic;
	public String nickname;
	public String sex;
	public long supplierid;
	public String shopname;
	public int isfriend;
	public String isfollowed;
}

package com.jallenex.struct;

/**
 * Element type of primsgpubliclist; fields are public and read directly.
 */
public class primsgpublistitem {
	public long showid;// FriendShowID
	public long toid;// ToUserID
	public boolean ispublic;// IsPublic
	public long fid;// 好友id
	public primsgfrienditem friendinfo;// 好友信息

}

/*
 * Has public fields only, named after the reply keys so that a JSON parser such as Gson can fill
 * them by name. Ids and counts are longs, while type, cantalk, star and imgcount are ints; a
 * missing key leaves 0, false or null.
 */
package com.jallenex.struct;

/**
 * A show as the social server sends it (showlist). subimgs and label are JSON array strings;
 * pubtimestamp is the server time offset, also the paging cursor.
 */
public class JsonHomeListItem {
	public long id;
	public long userid;
	public String nickname;
	public String headimg;
	public long sex;
	public String description;
	public String img;
	public String subimgs;
	public String label;
	public String voicedescription;
	public long commentcnt;
	public long likecnt;
	public boolean liked;
	public long pubtimestamp;
	public long showtype;
	public int type;
	public int cantalk;
	public int cantalkreal;
	public long ispublic;
	public long goodsid;
	public int star;
	public int imgcount;
	public double distance;
	public double longitude;
	public double latitude;
	public int isdel;
}

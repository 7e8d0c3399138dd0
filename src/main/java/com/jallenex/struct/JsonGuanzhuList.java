/*
 * A page of follow users with a timestamp and a user count, both kept as strings.
 */
package com.jallenex.struct;

import java.util.List;

public class JsonGuanzhuList {
	public List<JsonGuanzhuItem> listgz;
	public String timestamp;
	public String usercnt;
}

/*
 * The upper-case fields hold one entry and have getters and setters, except CFIG_DESCRIBE, which
 * has a setter only. The same class serves as both the entry and the request, so one object may
 * carry single-entry fields alongside a list of entries. inputType and result start at 0 and
 * itemlist starts null until they are set.
 */
package com.jallenex.struct;

import java.util.List;

/**
 * A configuration entry (key, value, type "0"/"1", description). As a request to
 * KKeyeKeyConfigDBAsyncTask, inputType names the operation, itemlist carries the entries and result
 * tells how it went.
 */
public class KKeyeConfigItem {
	public String CFIG_MKEY;
	public String CFIG_MVAL;
	public String CFIG_TYPE;
	public String CFIG_DESCRIBE;
	public int inputType;
	public List<KKeyeConfigItem> itemlist;
	public int result;

	public String getCFIG_MKEY() {
		return CFIG_MKEY;
	}

	public void setCFIG_MKEY(String CFIG_MKEY) {
		this.CFIG_MKEY = CFIG_MKEY;
	}

	public String getCFIG_MVAL() {
		return CFIG_MVAL;
	}

	public void setCFIG_MVAL(String CFIG_MVAL) {
		this.CFIG_MVAL = CFIG_MVAL;
	}

	public String getCFIG_TYPE() {
		return CFIG_TYPE;
	}

	public void setCFIG_TYPE(String CFIG_TYPE) {
		this.CFIG_TYPE = CFIG_TYPE;
	}

	public void setCFIG_DESCRIBE(String CFIG_DESCRIBE) {
		this.CFIG_DESCRIBE = CFIG_DESCRIBE;
	}
}

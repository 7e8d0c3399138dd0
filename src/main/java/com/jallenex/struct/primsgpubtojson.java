/*
 * Response object that carries only a show id and a recipient id, each with a plain getter and
 * setter.
 */
package com.jallenex.struct;

import com.jallenex.bases.ResponseObject;

public class primsgpubtojson extends ResponseObject{
	public long showid;
	public long toid;
	public void setShowid(long showid) {
		this.showid = showid;
	}
	public void setToid(long toid) {
		this.toid = toid;
	}
	public long getShowid() {
		return showid;
	}
	public long getToid() {
		return toid;
	}
	
}

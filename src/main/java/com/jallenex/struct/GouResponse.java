/*
 * The two constructors decide params: the no-argument one starts it as an empty JsonObject, and
 * the other keeps the caller's object itself.
 */
package com.jallenex.struct;

import com.google.gson.JsonObject;
import com.jallenex.bases.ResponseObject;

/**
 * A call to the shop server. toString() gives the body that is posted:
 * {"method":"OrderList","params":{...}} (params is {} when none are given).
 */
public class GouResponse extends ResponseObject {
	public String method;
	public JsonObject params;

	public GouResponse() {
		this.params = new JsonObject();
	}

	public GouResponse(JsonObject params) {
		// The object is not copied, so later changes by the caller show up in the posted body.
		this.params = params;
	}
}

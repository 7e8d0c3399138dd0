/*
 * Gson reflects on the actual subclass, so each subclass's own fields appear in the JSON.
 */
package com.jallenex.bases;

import com.google.gson.Gson;

/**
 * Base of the objects sent to or read from the servers: toString() gives the object as JSON.
 */
public class ResponseObject {

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}

/*
 * Turns this object, or any given object, into a JSON string with Gson.
 */
package com.selnenia.jawwal.server;

import com.google.gson.Gson;

public class JsonParam {

	public String toJSON() {
		return new Gson().toJson(this);
	}

	public static String toJSON(Object param) {
		return new Gson().toJson(param);
	}
}

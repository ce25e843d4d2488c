package com.pelvalor.android.weight.json;

import org.json.JSONException;

/**
 * The library's name for org.json's JSONObject, which holds every member its callers use.
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject(String json) throws JSONException {
		super(json);
	}
}

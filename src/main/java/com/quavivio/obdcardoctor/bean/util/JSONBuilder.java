/*
 * Base type for the builders, each turning one JSONObject into a typed object.
 */
package com.quavivio.obdcardoctor.bean.util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONBuilder<T> {
	public abstract T build(JSONObject jsonObject) throws JSONException;
}

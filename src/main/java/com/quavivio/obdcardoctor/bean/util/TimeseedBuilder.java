/*
 * Reads a success flag and a timestamp into a Timeseed, leaving missing or null keys at their
 * defaults.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.Timeseed;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeseedBuilder extends JSONBuilder<Timeseed> {

	@Override
	public Timeseed build(JSONObject jsonObject) throws JSONException {
		Timeseed timeseed = new Timeseed();
		if (!jsonObject.isNull("success")) {
			// getBoolean accepts true or false, or the strings "true" and "false" in any case, and
			// throws for anything else.
			timeseed.success = jsonObject.getBoolean("success");
		}
		if (!jsonObject.isNull("timestamp")) {
			timeseed.timestamp = jsonObject.getLong("timestamp");
		}
		return timeseed;
	}

}

/*
 * Reads a fault's reason and datetime, each taken only when present and not null.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.Fault;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultBuilder extends JSONBuilder<Fault> {

	@Override
	public Fault build(JSONObject jsonObject) throws JSONException {
		Fault fault = new Fault();
		// getString throws JSONException if the value cannot be read as a string.
		if (!jsonObject.isNull("reason")) {
			fault.reason = jsonObject.getString("reason");
		}
		if (!jsonObject.isNull("datetime")) {
			fault.datetime = jsonObject.getString("datetime");
		}
		return fault;
	}
}

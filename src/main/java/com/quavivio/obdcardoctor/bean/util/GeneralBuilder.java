/*
 * Reads the retcode and retmsg status fields that many replies share, each taken only when present
 * and not null.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.General;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralBuilder extends JSONBuilder<General> {

	@Override
	public General build(JSONObject jsonObject) throws JSONException {
		General general = new General();
		// getInt accepts numeric strings and throws JSONException for any other non-number value.
		if (!jsonObject.isNull("retcode")) {
			general.retcode = jsonObject.getInt("retcode");
		}
		if (!jsonObject.isNull("retmsg")) {
			general.retmsg = jsonObject.getString("retmsg");
		}
		return general;
	}
}

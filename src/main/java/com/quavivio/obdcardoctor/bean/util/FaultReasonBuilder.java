/*
 * Builds a FaultReason from a reply. It always reads the status fields, and when retcode is 0 it
 * also reads the "record" summary and turns each element of the "data" array into a
 * FaultReasonJournal through FaultReasonJournalBuilder.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.FaultReason;
import com.quavivio.obdcardoctor.bean.FaultReasonJournal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultReasonBuilder extends JSONBuilder<FaultReason> {

	@Override
	public FaultReason build(JSONObject jsonObject) throws JSONException {
		FaultReason faultReason = new FaultReason();
		if (!jsonObject.isNull("retcode")) {
			faultReason.retcode = jsonObject.getInt("retcode");
		}
		if (!jsonObject.isNull("retmsg")) {
			faultReason.retmsg = jsonObject.getString("retmsg");
		}
		if (!jsonObject.isNull("sign")) {
			faultReason.sign = jsonObject.getString("sign");
		}
		// If "retcode" is absent, the value FaultReason starts with decides whether record and
		// data are read.
		if (faultReason.retcode == 0) {
			if (!jsonObject.isNull("record")) {
				// getJSONObject throws JSONException if "record" is not an object.
				JSONObject recordJSONObject = jsonObject.getJSONObject("record");
				if (!recordJSONObject.isNull("date")) {
					faultReason.date = recordJSONObject.getString("date");
				}
				if (!recordJSONObject.isNull("type")) {
					faultReason.type = recordJSONObject.getInt("type");
				}
				if (!recordJSONObject.isNull("total")) {
					faultReason.total = recordJSONObject.getInt("total");
				}
			}
			if (!jsonObject.isNull("data")) {
				// "data" must be an array here, or getJSONArray throws.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				ArrayList<FaultReasonJournal> faultReasonJournalList = new ArrayList<FaultReasonJournal>();
				// One builder instance is reused for every element, since build keeps no state
				// between calls.
				FaultReasonJournalBuilder frjb = new FaultReasonJournalBuilder();
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					// An element that is not an object makes getJSONObject throw, so no list is
					// assigned and the whole build fails.
					faultReasonJournalList.add(frjb
							.build(jsonArray.getJSONObject(i)));
				}
				faultReason.faultReasonJournalList = faultReasonJournalList;
			}
		}
		return faultReason;
	}
}

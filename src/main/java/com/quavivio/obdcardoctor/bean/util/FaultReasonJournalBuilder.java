/*
 * Reads one dated journal entry and turns each element of its "fault" array into a Fault through
 * FaultBuilder.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.Fault;
import com.quavivio.obdcardoctor.bean.FaultReasonJournal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultReasonJournalBuilder extends
		JSONBuilder<FaultReasonJournal> {

	@Override
	public FaultReasonJournal build(JSONObject jsonObject)
			throws JSONException {
		FaultReasonJournal frj = new FaultReasonJournal();
		if (!jsonObject.isNull("date")) {
			frj.date =  jsonObject.getString("date");
		}
		if (!jsonObject.isNull("fault")) {
			JSONArray jsonArray = jsonObject.getJSONArray("fault");
			ArrayList<Fault> faultList = new ArrayList<Fault>();
			// A single FaultBuilder serves every element, since its build keeps no state.
			FaultBuilder faultBuilder = new FaultBuilder();
			int len = jsonArray.length();
			for(int i=0;i<len;i++) {
				// getJSONObject throws JSONException for any element that is not an object, so
				// faultList is then never assigned.
				faultList.add(faultBuilder.build(jsonArray.getJSONObject(i)));
			}
			frj.faultList = faultList;
		}
		return frj;
	}

}

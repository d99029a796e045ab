/*
 * Turns a service reply into a CarHealth: the status fields are always read, while the
 * "statistics" counters and the per-type fault counts from "data" are read only when retcode is 0.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.CarHealth;
import com.quavivio.obdcardoctor.bean.CarHealthDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarHealthBuilder extends JSONBuilder<CarHealth> {

	@Override
	public CarHealth build(JSONObject jsonObject) throws JSONException {
		CarHealth carHealth = new CarHealth();
		// Each key is checked with isNull first, so a key that is missing or holds JSON null
		// leaves the field at the value CarHealth starts with.
		if (!jsonObject.isNull("retcode")) {
			carHealth.retcode = jsonObject.getInt("retcode");
		}
		if (!jsonObject.isNull("retmsg")) {
			carHealth.retmsg = jsonObject.getString("retmsg");
		}
		if (!jsonObject.isNull("sign")) {
			carHealth.sign = jsonObject.getString("sign");
		}
		// If "retcode" is absent, the value CarHealth starts with decides whether the statistics
		// and data sections are read.
		if (carHealth.retcode == 0) {
			if (!jsonObject.isNull("statistics")) {
				JSONObject statisticsJSONObject = jsonObject
						.getJSONObject("statistics");
				if (!statisticsJSONObject.isNull("fault")) {
					carHealth.fault = statisticsJSONObject.getInt("fault");
				}
				if (!statisticsJSONObject.isNull("total")) {
					carHealth.total = statisticsJSONObject.getInt("total");
				}
				if (!statisticsJSONObject.isNull("status")) {
					carHealth.status = statisticsJSONObject.getInt("status");
				}
			}
	
			if (!jsonObject.isNull("data")) {
				JSONObject dataJSONObject = jsonObject.getJSONObject("data");
				
				// names() returns null for an empty object
				JSONArray nameJSONArray = dataJSONObject.names();
				// Returning here leaves carHealthDetailList untouched, but the statistics values
				// read above are kept.
				if(nameJSONArray == null)
					return carHealth;
				ArrayList<CarHealthDetail> carHealthDetailList = new ArrayList<CarHealthDetail>();
				int len = nameJSONArray.length();
				for(int i=0;i<len;i++) {
					// Each key of "data" names a fault type and its value is that type's count, so
					// {"engine":2,"fuel":1} gives two details, ("engine",2) and ("fuel",1).
					String name = (String)nameJSONArray.get(i);
					CarHealthDetail chd = new CarHealthDetail();
					chd.faultType = name;
					// getInt throws JSONException if a count cannot be read as an int, and that
					// aborts the whole build.
					chd.faultCount = dataJSONObject.getInt(name);
					carHealthDetailList.add(chd);	
				}
				carHealth.carHealthDetailList = carHealthDetailList;
			}
		}
		return carHealth;
	}
}

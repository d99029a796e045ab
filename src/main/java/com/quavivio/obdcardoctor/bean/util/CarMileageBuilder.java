/*
 * Copies the flat mileage and maintenance fields of a reply into a CarMileage, using opt getters
 * so that no key is required.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.CarMileage;

import org.json.JSONException;
import org.json.JSONObject;

public class CarMileageBuilder extends JSONBuilder<CarMileage>
{
	@Override
	public CarMileage build(JSONObject jsonObject) throws JSONException
	{
		CarMileage carMileage = new CarMileage();
		// optInt and optString return 0 or an empty string for a missing key instead of throwing,
		// so this build does not throw on absent keys.
		carMileage.retcode = jsonObject.optInt("retcode");
		carMileage.retmsg = jsonObject.optString("retmsg");
		carMileage.sign = jsonObject.optString("sign");
		carMileage.last_main_mile = jsonObject.optInt("last_main_mile");
		carMileage.last_maint_date = jsonObject.optString("last_maint_date");
		carMileage.total_mile = jsonObject.optInt("total_mile");
		carMileage.main_inter_day = jsonObject.optInt("main_inter_day");
		carMileage.main_inter_mile = jsonObject.optInt("main_inter_mile");
		carMileage.status = jsonObject.optInt("status");
		carMileage.prompt = jsonObject.optString("prompt");
		
		return carMileage;
	}
}

/*
 * Builds a CarStatus from a reply: copies the status fields with opt getters, then turns each
 * element of "coms" into a ComStatus holding its id and status.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.CarStatus;
import com.quavivio.obdcardoctor.bean.ComStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarStatusBuilder extends JSONBuilder<CarStatus>
{

	@Override
	public CarStatus build(JSONObject jsonObject) throws JSONException
	{
		CarStatus carStatus = new CarStatus();

		carStatus.retcode = jsonObject.optInt("retcode");
		carStatus.retmsg = jsonObject.optString("retmsg");
		carStatus.sign = jsonObject.optString("sign");
		carStatus.status = jsonObject.optInt("status");
		// Because optInt returns 0 when "retcode" is missing, a reply without it counts as a
		// success.
		carStatus.success = jsonObject.optInt("retcode") == 0;
		carStatus.prompt = jsonObject.optString("prompt");

		JSONArray comArray = jsonObject.optJSONArray("coms");
		ArrayList<ComStatus> list = new ArrayList<ComStatus>();
		// The list is attached before the null check, so coms is an empty list, not null, when
		// "coms" is absent.
		carStatus.coms = list;
		if (comArray == null)
		{
			return carStatus;
		}

		int length = comArray.length();
		for (int i = 0; i < length; i++)
		{
			// getJSONObject throws JSONException for an element that is not an object, which ends
			// the whole build.
			JSONObject obj = comArray.getJSONObject(i);
			if (obj == null)
			{
				continue;
			}
			ComStatus comStatus = new ComStatus();
			comStatus.comid = obj.optString("comid");
			// The element's "status" key fills comStatus, not the top-level status.
			comStatus.comStatus = obj.optInt("status");
			list.add(comStatus);
		}
		return carStatus;
	}
}

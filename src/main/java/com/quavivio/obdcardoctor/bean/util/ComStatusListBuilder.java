/*
 * Builds a map from component id to ComStatus, with each component's error descriptions grouped by
 * error type. Each element of "coms" is an object whose single key is the component id and whose
 * value is an array of error objects.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.ComStatus;
import com.quavivio.obdcardoctor.bean.ComStatusList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComStatusListBuilder extends JSONBuilder<ComStatusList>
{

	@Override
	public ComStatusList build(JSONObject jsonObject) throws JSONException
	{
		ComStatusList comStatusList = new ComStatusList();

		comStatusList.retcode = jsonObject.optInt("retcode");
		comStatusList.retmsg = jsonObject.optString("retmsg");
		comStatusList.sign = jsonObject.optString("sign");

		JSONArray comArray = jsonObject.optJSONArray("coms");
		// The map is attached before the null check, so coms is an empty map, not null, when
		// "coms" is absent.
		HashMap<String, ComStatus> coms = new HashMap<String, ComStatus>(6);
		comStatusList.coms = coms;
		if (comArray == null)
		{
			return comStatusList;
		}

		int length = comArray.length();
		for (int i = 0; i < length; i++)
		{
			JSONObject obj = comArray.getJSONObject(i);
			if (obj == null)
			{
				continue;
			}
			// Only the key that the iterator yields first is used; other keys in the same element
			// are ignored, and elements with no keys are skipped.
			Iterator<String> iterator = obj.keys();
			if (!iterator.hasNext())
			{
				continue;
			}

			ComStatus comStatus = new ComStatus();
			HashMap<String, ArrayList<String>> details = new HashMap<String, ArrayList<String>>();
			comStatus.details = details;
			String key = iterator.next();
			comStatus.comid = key;

			// The entry is stored before its errors are parsed, so a component whose value is not
			// an array still appears, with empty details. A repeated id replaces the earlier
			// entry.
			coms.put(key, comStatus);

			JSONArray errorArray = obj.optJSONArray(key);
			if (errorArray == null)
			{
				continue;
			}
			int errorArrayLength = errorArray.length();

			for (int j = 0; j < errorArrayLength; j++)
			{
				// optJSONObject returns null for entries that are not objects, so those are
				// skipped instead of throwing.
				JSONObject eobj = errorArray.optJSONObject(j);
				if (eobj == null)
				{
					continue;
				}
				String error_type = eobj.optString("error_type");
				String error_desc = eobj.optString("error_desc");
				// Descriptions that share a type are appended to one list, so A:x and A:y give
				// {"A":["x","y"]}.
				if (details.containsKey(error_type))
				{
					details.get(error_type).add(error_desc);
				} else
				{
					ArrayList<String> errorList = new ArrayList<String>();
					errorList.add(error_desc);
					details.put(error_type, errorList);
				}
			}
		}
		return comStatusList;
	}
}

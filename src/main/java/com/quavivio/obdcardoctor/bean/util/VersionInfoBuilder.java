/*
 * Reads the latest version, its time, a description and a download URL from the nested "data"
 * object into a VersionInfo.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoBuilder extends JSONBuilder<VersionInfo> {

	@Override
	public VersionInfo build(JSONObject jsonObject) throws JSONException {
		VersionInfo versionInfo = new VersionInfo();
		// Only fields inside "data" are read; with no "data" key the result keeps all its
		// defaults.
		if (!jsonObject.isNull("data")) {
			JSONObject dataJSONObject = jsonObject.getJSONObject("data");
			if (!dataJSONObject.isNull("latest_version")) {
				versionInfo.latest_version = dataJSONObject
						.getString("latest_version");
			}
			if (!dataJSONObject.isNull("latest_time")) {
				// latest_time is read with getLong, so it must be numeric or a numeric string, or
				// JSONException is thrown.
				versionInfo.latest_time = dataJSONObject.getLong("latest_time");
			}
			if (!dataJSONObject.isNull("description")) {
				versionInfo.description = dataJSONObject
						.getString("description");
			}
			if (!dataJSONObject.isNull("download_url")) {
				versionInfo.download_url = dataJSONObject
						.getString("download_url");
			}
		}
		return versionInfo;
	}

}

/*
 * Copies the success flag and the user type, id, name and sign into a User, taking each key only
 * when present and not null.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBuilder extends JSONBuilder<User> {

	@Override
	public User build(JSONObject jsonObject) throws JSONException {
		User user = new User();
		// getBoolean throws JSONException for any value other than a boolean or the string "true"
		// or "false".
		if (!jsonObject.isNull("success")) {
			user.success = jsonObject.getBoolean("success");
		}
		if (!jsonObject.isNull("usertype")) {
			user.usertype = jsonObject.getString("usertype");
		}
		if (!jsonObject.isNull("userid")) {
			user.userid = jsonObject.getString("userid");
		}
		if (!jsonObject.isNull("username")) {
			user.username = jsonObject.getString("username");
		}
		if (!jsonObject.isNull("sign")) {
			user.sign = jsonObject.getString("sign");
		}
		return user;
	}
}

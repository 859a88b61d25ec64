/*
 * Stand-in for the Weibo SDK's User model: the fields of a users/show answer.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String id;
	public String screen_name;
	public String name;
	/** 头像地址 (50×50) */
	public String profile_image_url;
	/** 大头像地址 (180×180) */
	public String avatar_large;

	/** null when jsonString is not a JSON object. */
	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			user.id = json.optString("idstr");
			user.screen_name = json.optString("screen_name");
			user.name = json.optString("name");
			user.profile_image_url = json.optString("profile_image_url");
			user.avatar_large = json.optString("avatar_large");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}

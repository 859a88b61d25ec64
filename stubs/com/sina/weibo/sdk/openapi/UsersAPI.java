/*
 * Stand-in for the Weibo SDK's UsersAPI: show answers with the user for a uid (users/show).
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class UsersAPI extends AbsOpenAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", uid);
		user.put("idstr", String.valueOf(uid));
		user.put("screen_name", "微博用户" + uid);
		user.put("name", "微博用户" + uid);
		user.put("profile_image_url", "http://avatar.weibo.example/" + uid + "/50");
		user.put("avatar_large", "http://avatar.weibo.example/" + uid + "/180");
		answer(user, listener);
	}
}

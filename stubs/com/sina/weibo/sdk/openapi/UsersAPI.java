/*
 * Stand-in for the Weibo SDK's UsersAPI: show answers with the user for a uid (users/show). The
 * avatars are pictures on the stand-in network: the HTTP proxy's /files/ when one is set (the
 * stand-in news server in tests and the start command).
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
		String host = System.getProperty("http.proxyHost");
		String base = host == null ? "http://avatar.weibo.example/" : "http://" + host + ":"
				+ System.getProperty("http.proxyPort") + "/files/avatar-";
		user.put("profile_image_url", base + uid + "-50.png");
		user.put("avatar_large", base + uid + "-180.png");
		answer(user, listener);
	}
}

/*
 * Stand-in for the Weibo SDK's StatusesAPI: update (text) and upload (text and picture) answer
 * with the posted status.
 */
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class StatusesAPI extends AbsOpenAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		answer(status(content), listener);
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		answer(status(content), listener);
	}

	private Map<String, Object> status(String content) {
		long id = System.currentTimeMillis();
		Map<String, Object> status = new HashMap<String, Object>();
		status.put("id", id);
		status.put("idstr", String.valueOf(id));
		status.put("text", content);
		return status;
	}
}

/*
 * Stand-in for the Weibo SDK's StatusesAPI: update (text) and upload (text and picture) answer
 * with the posted status, which the service keeps in posted (an upload's has a picture).
 */
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusesAPI extends AbsOpenAPI {

	/** The statuses posted with a valid token, oldest first. */
	public static final List<Map<String, Object>> posted = new ArrayList<Map<String, Object>>();

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		post(status(content), listener);
	}

	/**
	 * The bitmap, lat and lon are never read, so no part of the picture is sent or kept, where the
	 * SDK's upload sends the picture along with the text.
	 */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		Map<String, Object> status = status(content);
		status.put("original_pic", "http://pic.weibo.example/" + status.get("idstr") + ".jpg");
		post(status, listener);
	}

	private void post(Map<String, Object> status, RequestListener listener) {
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			posted.add(status);
		}
		answer(status, listener);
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

/*
 * Sends one feedback message, with device and app details, as a form post and reports whether the
 * server accepted it.
 */
package com.allanor.feedback;

import android.os.Build;

import com.allanor.base.XGException;
import com.allanor.util.CommonUtils;
import com.allanor.util.HttpClient;
import com.allanor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackService {

	public static boolean sendFeedback(String content, String contact)
			throws XGException {
		boolean result = false;
		Map<String, String> formData = new HashMap<String, String>();
		formData.put("content", content);
		formData.put("contact", contact);
		// Combines the OS release and the app version name, joined by two dashes.
		formData.put("os", Build.VERSION.RELEASE + "--"
				+ StringUtils.getAppVersionName());
		formData.put("platname", Build.MANUFACTURER + "-" + Build.MODEL);
		formData.put("network", "" + CommonUtils.getNetworkType());
		formData.put("apptype", "2");

		try {
			String jsonStr = HttpClient
					.callAPI(
							"http://api.feedback-service.example/i/feedback/create.json?key=YOUR_API_KEY",
							formData);
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optBoolean yields false when the key is missing or not a boolean. A body that is not
			// JSON falls to the catch and also gives false, while an XGException from the call
			// reaches the caller.
			result = jsonObject.optBoolean("result");
		} catch (JSONException e) {
			result = false;
		}
		return result;
	}
}

/*
 * Fetches the ad feed, parses its list and focus arrays into AD objects held in memory, and stores
 * the cover ad in preferences after downloading its image. beginAddAD or App.init triggers
 * requestAds. The requested flag keeps a second fetch from starting, and a failed fetch clears it
 * so that a later call can try again. A successful fetch swaps in new lists instead of changing
 * the old ones, so a reader keeps iterating the list it already took.
 */
package com.allanor.base;

import android.content.Context;

import com.allanor.api.APIs;
import com.allanor.model.AD;
import com.allanor.util.HttpClient;
import com.allanor.util.PreferenceUtils;
import com.allanor.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告管理：从广告接口取列表广告、焦点图广告和开屏广告，开屏广告存入配置，图片存入 ImageCache。
 */
public class ADManager {

	// Ads JSON (API_APP_ADS): {"cover":{"img","show_url","start_time","end_time"}, "list":[ad], "focus":[ad]}, ad = {"title","img","show_url","click_url","redirect_type" (1 url, 2 article),"redirect_value","section_type","place" (1-based),"fixed","start_time","end_time"}, times in seconds

	private static ADManager instance;

	/**
	 * Replaced whole by requestAds and never changed in place; volatile so other threads see the
	 * new list.
	 */
	private volatile ArrayList<AD> itemADList = new ArrayList<AD>();

	private volatile ArrayList<AD> focusADList = new ArrayList<AD>();

	/** 已请求过或正在请求，避免重复请求 */
	private volatile boolean requested = false;

	public static synchronized ADManager getInstance() {
		if (instance == null) {
			instance = new ADManager();
		}
		return instance;
	}

	/**
	 * The next getInstance makes a fresh manager with empty lists and the flag cleared, so the ads
	 * are fetched again.
	 */
	public static synchronized void destroyInstance() {
		instance = null;
	}

	/**
	 * Fetches the ads off the main thread, once per instance (again after a failed fetch).
	 */
	public static void beginAddAD() {
		final ADManager manager = getInstance();
		if (manager.markRequested()) {
			new BgThread() {
				@Override
				public void doTask() {
					manager.requestAds();
				}
			}.start();
		}
	}

	/**
	 * Synchronized test-and-set: when two threads call beginAddAD together, only one gets true and
	 * starts a fetch.
	 */
	private synchronized boolean markRequested() {
		if (requested) {
			return false;
		}
		requested = true;
		return true;
	}

	/**
	 * Fetches and stores the ads on the calling thread. App.init runs it directly.
	 */
	void requestAds() {
		// Set here as well because App.init calls this method without markRequested, so a
		// beginAddAD during that fetch does not start another one.
		requested = true;
		try {
			JSONObject json = new JSONObject(HttpClient.callAPI(APIs.API_APP_ADS, null));
			// A missing array gives an empty list. An entry that is not an object throws
			// JSONException, which ends the fetch with the flag cleared.
			itemADList = parseList(json.optJSONArray("list"));
			focusADList = parseList(json.optJSONArray("focus"));
			saveCoverAD(json.optJSONObject("cover"));
		} catch (Exception e) {
			requested = false;
		}
	}

	private static ArrayList<AD> parseList(JSONArray array) throws JSONException {
		ArrayList<AD> list = new ArrayList<AD>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(new AD(array.getJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * Keeps the cover ad read by CoverPageActivity; no cover removes the stored one.
	 */
	private static void saveCoverAD(JSONObject cover) {
		Context context = App.getInstance();
		String img = cover == null ? null : StringUtils.getJsonString(cover, "img");
		// An empty img counts the same as a missing cover.
		if (img == null || img.length() == 0) {
			PreferenceUtils.removePreference(PreferenceUtils.AD_IMG);
			PreferenceUtils.removePreference(PreferenceUtils.AD_START_TIME);
			PreferenceUtils.removePreference(PreferenceUtils.AD_END_TIME);
			PreferenceUtils.removePreference(PreferenceUtils.AD_SHOW_URL);
			return;
		}
		// Downloaded on this thread, before the keys are written.
		HttpClient.downloadImage(img);
		PreferenceUtils.saveStringPreference(PreferenceUtils.AD_IMG, img, context);
		PreferenceUtils.saveIntPreference(PreferenceUtils.AD_START_TIME, cover.optInt("start_time"));
		PreferenceUtils.saveIntPreference(PreferenceUtils.AD_END_TIME, cover.optInt("end_time"));
		PreferenceUtils.saveStringPreference(PreferenceUtils.AD_SHOW_URL,
				StringUtils.getJsonString(cover, "show_url"), context);
	}

	/**
	 * 某章节的列表广告
	 */
	public ArrayList<AD> getItemADList(int sectionTypeValue) {
		// Filters again on every call and returns a new list that the caller may change; the list
		// is empty when no ad matches.
		ArrayList<AD> list = new ArrayList<AD>();
		for (AD ad : itemADList) {
			if (ad.getItemSectionType() == sectionTypeValue) {
				list.add(ad);
			}
		}
		return list;
	}

	/**
	 * 头条焦点图广告
	 */
	public ArrayList<AD> getFocusADList() {
		return focusADList;
	}

	/**
	 * 曝光或点击上报，在后台线程请求，url 为空时不请求
	 */
	public static void asyncRequestURL(final String url) {
		// Each report runs on its own BgThread. An XGException from the request is dropped, so a
		// failed report is not retried.
		if (url == null || url.length() == 0) {
			return;
		}
		new BgThread() {
			@Override
			public void doTask() {
				try {
					HttpClient.callAPI(url);
				} catch (XGException e) {}
			}
		}.start();
	}

}

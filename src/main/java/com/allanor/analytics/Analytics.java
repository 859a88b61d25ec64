/*
 * Queues user-behavior records as JSON objects and uploads them in batches to
 * APIs.API_USER_BEHAVIOR. The four add methods push into one shared array under lock. At 10
 * entries the array is serialized, sent on a background thread and replaced. A failed upload is
 * saved by AnalyticsStore, and sendAllLocalCachedLogs later reads, deletes and resends those
 * files. onAppQuit flushes any partial batch.
 */
package com.allanor.analytics;

import android.text.TextUtils;
import android.util.Base64;

import com.allanor.api.APIs;
import com.allanor.base.BgThread;
import com.allanor.base.XGException;
import com.allanor.model.SectionType;
import com.allanor.util.FileUtils;
import com.allanor.util.HttpClient;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

	/**
	 * Created lazily by getInstance. onAppQuit clears it only when it flushed records, so the next
	 * getInstance starts with an empty queue.
	 */
	private static Analytics instance;

	/**
	 * Guards every append, read and replacement of mJsonArray, because a flush swaps the array
	 * while other threads may be adding.
	 */
	private Object lock = new Object();

	private JSONArray mJsonArray;

	private Analytics() {
	}

	public synchronized static Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
			instance.init();
		}
		return instance;
	}

	private void init() {
		synchronized(lock) { 
			mJsonArray = new JSONArray();
		}
	}

	/**
	 * Item seen on screen: flag 0, behavior 1. sectionType must not be null, and unlike the
	 * comment and share methods itemId is not checked.
	 */
	public void addExistedOnScreen(SectionType sectionType, String itemId) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", sectionType.value);
			jsonObj.put("doingsid", itemId);
			jsonObj.put("flag", 0);
			jsonObj.put("behavior", 1);
		} catch (JSONException e) {
		}
		addJsonObject(jsonObj);
	}

	public void addViewedItem(SectionType sectionType, String itemId) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", sectionType.value);
			jsonObj.put("doingsid", itemId);
			jsonObj.put("flag", 1);
			jsonObj.put("behavior", 1);
		} catch (JSONException e) {
		}
		addJsonObject(jsonObj);
	}

	/**
	 * Takes the raw type value instead of a SectionType; a null itemId queues nothing.
	 */
	public void addCommentItem(int sectionTypeValue, String itemId) {
		if (itemId != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("type", sectionTypeValue);
				jsonObj.put("doingsid", itemId);
				jsonObj.put("flag", 1);
				jsonObj.put("behavior", 2);
			} catch (JSONException e) {
			}
			addJsonObject(jsonObj);
		}
	}

	public void addSharedItem(int sectionTypeValue, String itemId) {
		if (itemId != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("type", sectionTypeValue);
				jsonObj.put("doingsid", itemId);
				jsonObj.put("flag", 1);
				jsonObj.put("behavior", 3);
			} catch (JSONException e) {
			}
			addJsonObject(jsonObj);
		}
	}

	/**
	 * Serializing before replacing hands the thread a fixed snapshot. For example, the tenth
	 * record makes length 10, all ten are sent, and the eleventh starts a new array.
	 */
	private void addJsonObject(JSONObject jsonObj) {
		synchronized(lock) {
			mJsonArray.put(jsonObj);
			if (mJsonArray.length() >= 10) {
				// 此刻取出jsonarray并新建一个
				String json = mJsonArray.toString();
				asyncSendHttpReqesut(json);

				mJsonArray = new JSONArray();
			}
		}
	}

	public void onAppQuit() {
		synchronized(lock) {
			if (mJsonArray.length() > 0) {
				String json = mJsonArray.toString();
				asyncSendHttpReqesut(json);
				instance = null;
			}
		}
	}

	public void sendAllLocalCachedLogs() {
		File[] files = AnalyticsStore.getLogFiles();
		if (files == null || files.length == 0) {
			return;
		}
		for (File file : files) {
			asyncSendHttpReqesut(file);
		}
	}

	/**
	 * Blocks on the network call. On XGException the same JSON is stored again, so a cached file
	 * that fails to resend returns under a new name.
	 */
	private void sendHttpRequest(String json) {
		String url = APIs.API_USER_BEHAVIOR;
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("behaviorlist", new String(Base64.encode(json.getBytes(), Base64.NO_WRAP)));
		try {
			HttpClient.callAPI(url, paramMap);
		} catch (XGException e) {
			AnalyticsStore.store(json);
		}
	}

	private void asyncSendHttpReqesut(final String json) {
		if (!TextUtils.isEmpty(json)) {
			new BgThread() {
				@Override
				public void doTask() {
					sendHttpRequest(json);
				}
			}.start();
		}
	}

	/**
	 * The file is deleted before sending, so a failure relies on sendHttpRequest to re-store its
	 * content. The exists check skips a file that another thread already took.
	 */
	private void asyncSendHttpReqesut(final File logFile) {
		new BgThread() {
			@Override
			public void doTask() {
				if (logFile.exists()) {
					String json = FileUtils.readFile(logFile.getAbsolutePath());
					logFile.delete();
					sendHttpRequest(json);
				}
			}
		}.start();
	}
}

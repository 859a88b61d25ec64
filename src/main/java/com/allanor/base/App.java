/*
 * Records itself as the static instance in onCreate, so code without a context can reach it, and
 * holds a synchronized key-value map for passing objects between screens. init does the start-up
 * work off the main thread. The helper methods use fixed keys over the same map.
 */
package com.allanor.base;

import android.app.Application;

import com.allanor.analytics.Analytics;
import com.allanor.dao.DBOpenHelper;
import com.allanor.model.SectionData;

import java.util.HashMap;

/**
 * 应用（manifest 中的 Application）。持有在界面之间传递数据的内存存储（get/put/remove）。
 */
public class App extends Application {

	public static final String KEY_CURRENT_POSITION = "CurrentPosition";

	private static final String KEY_CURRENT_SECTION_DATA = "CurrentSectionData";

	private static final String KEY_SEARCH_KEYWORDS = "SearchKeywords";

	private static App instance;

	/**
	 * Every access goes through a synchronized method, so screens and background threads can share
	 * the map.
	 */
	private final HashMap<String, Object> store = new HashMap<String, Object>();

	private boolean initComplete = false;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Runs off the main thread at start: opens the database, loads the ads and the cover ad, and
	 * resends the analytics logs stored when a send failed.
	 */
	public void init() {
		// The database is opened first, then the ads are fetched on this thread, then the cached
		// logs are resent; each step blocks until it is done.
		DBOpenHelper.getDB(this);
		ADManager.getInstance().requestAds();
		Analytics.getInstance().sendAllLocalCachedLogs();
	}

	public void setInitComplete(boolean initComplete) {
		this.initComplete = initComplete;
	}

	public synchronized Object get(String key) {
		return store.get(key);
	}

	public synchronized void put(String key, Object value) {
		store.put(key, value);
	}

	public synchronized void remove(String key) {
		store.remove(key);
	}

	/**
	 * Sets "CurrentSectionData"; null clears it.
	 */
	public void saveCurrentSectionData(SectionData sectionData) {
		put(KEY_CURRENT_SECTION_DATA, sectionData);
	}

	public void removeSearchKeywords() {
		remove(KEY_SEARCH_KEYWORDS);
	}

	/**
	 * 清空内存中传递的数据
	 */
	public synchronized void clearCache() {
		store.clear();
	}

}

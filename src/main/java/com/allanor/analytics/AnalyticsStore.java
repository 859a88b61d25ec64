/*
 * Saves failed upload payloads as timestamp-named ".analytics" files in the log directory and
 * lists them back for resending, keeping at most 100 files.
 */
package com.allanor.analytics;

import android.content.Context;

import com.allanor.base.App;
import com.allanor.base.FileCache;
import com.allanor.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

public class AnalyticsStore {

	protected final static String FILE_EXTENSION = ".analytics";

	/**
	 * With 100 files already stored the JSON is dropped. The name is appended to the directory
	 * string with no separator added.
	 */
	public static void store(String json) {
		if (isLogFileNumExceed()) {
			return;
		}

		Context context = App.getInstance();
		String directory = FileCache.getLogDirectory(context);
		FileUtils.writeFile(directory + createNewFileName(), json);
	}

	private static String createNewFileName() {
		long timestamp = System.currentTimeMillis();
		return timestamp + FILE_EXTENSION;
	}

	/**
	 * Returns null when the directory does not exist, which callers treat the same as an empty
	 * list.
	 */
	public static File[] getLogFiles() {
		Context context = App.getInstance();
		File dir = new File(FileCache.getLogDirectory(context));
		File[] files = null;

		if (dir != null && dir.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(FILE_EXTENSION);
				}
			};
			files = dir.listFiles(filter);
		}
		return files;
	}

	public static boolean isLogFileNumExceed() {
		File[] files = getLogFiles();
		return (files != null && files.length >= 100);
	}
}

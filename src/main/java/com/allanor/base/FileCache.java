/*
 * Maps each kind of cached data to a subdirectory that getDirectory creates on demand, and stores
 * objects there with Java serialization through writeObject and readObject. Section data is keyed
 * by the section type value, items and article text by item id, and the message list by a fixed
 * name. Writes go to a temporary file that is then renamed into place. Both the write and the read
 * lock the class, so a read never overlaps a write. The clearing methods walk a directory tree and
 * delete files older than a cutoff, keeping the directories.
 */
package com.allanor.base;

import android.content.Context;

import com.allanor.model.Item;
import com.allanor.model.Msg;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 应用的文件缓存：章节数据、文章、正文、消息列表（Java 序列化），以及图片、日志、升级包目录和清理。
 * Everything lives under the app's external files dir, or its files dir when there is none.
 * Directory paths end with a separator.
 */
public class FileCache {

	/**
	 * A long, so days * ONE_DAY is computed in long arithmetic: 30 days gives 2,592,000,000 ms,
	 * which is above the int range.
	 */
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/** 自动清理时保留的图片天数 */
	private static final int AUTO_CLEAR_IMAGE_DAYS = 7;

	private static String getDirectory(Context context, String name) {
		// Null when external storage is not available; the internal files dir is used then, so
		// paths can differ between runs.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, name);
		// The result of mkdirs is not checked. An existing directory is fine, and a failure shows
		// up later as a failed read or write.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getImageDirectory(Context context) {
		return getDirectory(context, "images");
	}

	public static String getLogDirectory(Context context) {
		return getDirectory(context, "log");
	}

	public static String getApkUpgradeDirectory(Context context) {
		return getDirectory(context, "apk");
	}

	public static String getArticleDataDirectory(Context context) {
		return getDirectory(context, "article");
	}

	public static String getItemDirectory(Context context) {
		return getDirectory(context, "item");
	}

	/**
	 * One file per section type; a later save replaces the earlier one.
	 */
	public static void saveSectionData(SectionData sectionData, Context context) {
		if (sectionData != null && sectionData.getSectionType() != null) {
			writeObject(new File(getDirectory(context, "section"),
					String.valueOf(sectionData.getSectionType().value)), sectionData);
		}
	}

	public static SectionData loadSectionData(SectionType sectionType, Context context) {
		// Null when no file was saved for this type or when the file cannot be read back as an
		// object.
		return (SectionData) readObject(new File(getDirectory(context, "section"),
				String.valueOf(sectionType.value)));
	}

	public static void saveItem(Item item) {
		if (item != null && item.getItemId() != null) {
			writeObject(new File(getItemDirectory(App.getInstance()), item.getItemId()), item);
		}
	}

	public static Item loadItem(String itemId) {
		if (itemId == null) {
			return null;
		}
		return (Item) readObject(new File(getItemDirectory(App.getInstance()), itemId));
	}

	/**
	 * Empty content is not saved, so it never hides the content on the server.
	 */
	public static void saveArticleContent(Item item, String content) {
		// item must not be null; only its id and the content are checked.
		if (item.getItemId() != null && content != null && content.length() > 0) {
			writeObject(new File(getArticleDataDirectory(App.getInstance()), item.getItemId()), content);
		}
	}

	public static String readArticleContent(Item item) {
		if (item.getItemId() == null) {
			return null;
		}
		return (String) readObject(new File(getArticleDataDirectory(App.getInstance()), item.getItemId()));
	}

	/**
	 * A null list (nothing from the server) keeps the saved one.
	 */
	public static void saveMsgList(Context context, ArrayList<Msg> msgList) {
		if (msgList != null) {
			writeObject(new File(getDirectory(context, "msg"), "list"), msgList);
		}
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<Msg> loadMsgList(Context context) {
		return (ArrayList<Msg>) readObject(new File(getDirectory(context, "msg"), "list"));
	}

	/**
	 * Deletes the files in dir last modified more than days ago.
	 */
	public static void clearFilesBefore(String dir, int days) {
		// With days 7, files modified more than 604,800,000 ms before now are deleted;
		// subdirectories are searched but kept.
		deleteFilesBefore(new File(dir), System.currentTimeMillis() - days * ONE_DAY);
	}

	/**
	 * True when the image cache has grown past Constants.SDCARD_CACHE_SIZE.
	 */
	public static boolean isSDCardNeedClearCache(Context context) {
		long size = 0;
		// Only the files directly inside the image directory are counted. listFiles gives null
		// when the directory cannot be read, and that gives size 0.
		File[] files = new File(getImageDirectory(context)).listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size > Constants.SDCARD_CACHE_SIZE;
	}

	public static void clearSDCardImage(Context context, int days) {
		clearFilesBefore(getImageDirectory(context), days);
	}

	public static void autoClearSDCardImage(Context context) {
		clearSDCardImage(context, AUTO_CLEAR_IMAGE_DAYS);
	}

	public static void clearAllSDCardImage(Context context) {
		// Long.MAX_VALUE as the cutoff makes every file count as older, so every file is deleted.
		deleteFilesBefore(new File(getImageDirectory(context)), Long.MAX_VALUE);
	}

	/**
	 * WebView keeps its cache in the app's cache dir and its own databases.
	 */
	public static void clearWebViewCache(Context context) {
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		deleteFilesBefore(context.getCacheDir(), Long.MAX_VALUE);
	}

	/**
	 * Recurses into subdirectories and deletes only the files whose lastModified is before time. A
	 * file whose delete fails stays, with no error reported.
	 */
	private static void deleteFilesBefore(File dir, long time) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFilesBefore(file, time);
			} else if (file.lastModified() < time) {
				file.delete();
			}
		}
	}

	/**
	 * Writes to a temporary file first, so a reader never sees half a file.
	 */
	private static synchronized void writeObject(File file, Object obj) {
		// The temporary name sits next to the target, so renameTo stays within one directory.
		File tmp = new File(file.getPath() + ".tmp");
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(tmp));
			out.writeObject(obj);
			out.close();
			out = null;
			// When the rename fails, the temporary file is removed, the target keeps its earlier
			// contents, and the new data is lost without notice.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (Exception e) {
			// Any failure, including an object that is not Serializable, leaves no temporary file
			// and leaves the old target untouched.
			tmp.delete();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Returns null when the file is missing or cannot be read.
	 */
	private static synchronized Object readObject(File file) {
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			// A corrupt file gives null, the same as a missing one, so callers cannot tell the two
			// apart.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {}
		}
	}

}

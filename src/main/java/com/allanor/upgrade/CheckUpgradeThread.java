/*
 * Checks on a background thread whether a newer app version exists and reports the result through
 * a Handler that holds the activity weakly. run first decides whether to check at all: automatic
 * checks are skipped when the user chose never to be shown the dialog, or was shown it within the
 * last day. It then calls getUpdateInfo and posts MSG_HAS_UPDATE, MSG_NO_UPDATE or MSG_ERROR, but
 * an automatic check posts only MSG_HAS_UPDATE. On the UI side the handler shows the update dialog
 * or a toast. The dialog's buttons start the download or install, turn off future automatic
 * prompts, or record the current time to postpone prompts by a day.
 */
package com.allanor.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.base.App;
import com.allanor.base.FileCache;
import com.allanor.base.XGException;
import com.allanor.util.CompatUtils;
import com.allanor.util.HttpClient;
import com.allanor.util.PreferenceUtils;
import com.allanor.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测软件更新的线程
 * 
 */
public class CheckUpgradeThread extends Thread {
	private boolean isManual;
	public static final int MSG_HAS_UPDATE = 0;// 需要更新
	public static final int MSG_NO_UPDATE = 1;// 不需要更新
	public static final int MSG_ERROR = 2;// 检测过程中出现错误
	private checkUpdateHandler mHandler;

	public CheckUpgradeThread(Activity activity, boolean isManual) {
		// A Handler binds to the Looper of the thread that creates it. The thread must therefore
		// be constructed on a thread with a Looper, such as the main thread, for handleMessage to
		// run there.
		mHandler = new checkUpdateHandler(activity);
		this.isManual = isManual;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);// 把线程执行优先级设置为后台线程
		long lastNotifyTime = PreferenceUtils.getLongPreference(
				PreferenceUtils.APP_UPDATE_NOTIFY_TIME, 0, App.getInstance());
		boolean isNeverShow = PreferenceUtils.getBoolPreference(
				PreferenceUtils.NOT_SHOW_UPDATE_DIALOG, App.getInstance());
		long nowTime = System.currentTimeMillis();

		String[] appInfo = null;
		// 自动检测时，用户选择不再提示或一天内已提示过则跳过
		if ((isNeverShow || (lastNotifyTime != 0 && nowTime - lastNotifyTime <= DateUtils.DAY_IN_MILLIS))
				&& !isManual) {
		} else {
			try {
				appInfo = getUpdateInfo();
			} catch (XGException e) {
				// A failed automatic check stays silent; only a manual one shows the exception
				// message.
				if (isManual) {
					Message m = Message.obtain(mHandler, MSG_ERROR,
							e.getMessage());
					mHandler.sendMessage(m);
				}
				return;
			}
			if (appInfo != null) {
				Message m = Message.obtain(mHandler, MSG_HAS_UPDATE, appInfo);
				mHandler.sendMessage(m);
			} else if (isManual) {
				Message m = Message.obtain(mHandler, MSG_NO_UPDATE);
				mHandler.sendMessage(m);
			}
		}
		mHandler = null;
	}

	protected static void popupUpdateDialog(final Activity activity,
			String[] appInfo) {
		final String appVersion = appInfo[0];
		final String description = appInfo[1];
		final String downloadUrl = appInfo[2];
		final String packageSize = appInfo[3];
		String message = "";
		// A null version or size is left out of the text, and the description always follows on a
		// new line.
		if (appVersion != null) {
			message += "版本号：" + appVersion + "   ";
		}
		if (packageSize != null) {
			message += "文件大小：" + packageSize;
		}
		message += "\n" + description;
		AlertDialog.Builder dialog = CompatUtils.getCompatDialogBuilder(activity)
				.setTitle(R.string.app_has_update).setMessage(message)
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadAPK(downloadUrl, appVersion);
					}
				}).setNeutralButton(R.string.donot_show, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Once this is set, run skips every later automatic check. Manual checks
						// still show the dialog.
						PreferenceUtils.saveBoolPreference(
								PreferenceUtils.NOT_SHOW_UPDATE_DIALOG, true, activity);
					}
				}).setNegativeButton(R.string.other_time, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This stores the current time, so automatic checks within the next
						// DAY_IN_MILLIS are skipped.
						PreferenceUtils.saveLongPreference(
								PreferenceUtils.APP_UPDATE_NOTIFY_TIME,
								System.currentTimeMillis(), activity);
					}
				});
		AlertDialog d = dialog.create();
		// Any exception from show is swallowed, so a dialog that cannot be shown does not reach
		// the caller.
		try {
			d.show();
		} catch (Exception e) {
		}
	}

	protected static void downloadAPK(String downloadUrl, String appVersion) {
		Context context = App.getInstance();
		String directory = FileCache.getApkUpgradeDirectory(context);
		// The name joins the URL's MD5 with the version, for example "<md5>_2.1.apk", so the same
		// URL and version map to one file. If that file exists it is installed at once instead of
		// being downloaded again. directory is concatenated directly, so it must end with a
		// separator.
		String prefix = StringUtils.getMD5Str(downloadUrl);
		String filename = prefix + "_" + appVersion + ".apk";
		File apkFile = new File(directory + filename);
		if (apkFile.exists()) {
			AppUpgrade.installApk(apkFile, context);
		} else {
			DownloadAPKThread downloadThread = new DownloadAPKThread(
					downloadUrl, directory, filename);
			downloadThread.start();
		}
	}

	protected static String[] getUpdateInfo() throws XGException {
		String url = "http://api.news-app.example/i/views/version.json?key=YOUR_API_KEY";
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apptype", "2");
		String[] appInfo = null;
		try {
			String result = HttpClient.callAPI(url, paramMap);
			// A body that is exactly the JSON string "ok", quotes included, means no update. A
			// body with no download_url also yields null. A body that is not JSON throws
			// JSONException, which becomes XGException, while XGException from HttpClient passes
			// straight through.
			if ("\"ok\"".equals(result)) {
				appInfo = null;
			} else {
				JSONObject json = new JSONObject(result);
				// The order is fixed: version, description, download_url, package_size.
				// popupUpdateDialog reads the array by these indexes.
				appInfo = new String[] {
						StringUtils.getJsonString(json, "version"),
						StringUtils.getJsonString(json, "description"),
						StringUtils.getJsonString(json, "download_url"),
						StringUtils.getJsonString(json, "package_size") };
				if (appInfo[2] == null) {
					appInfo = null;
				}
			}
		} catch (JSONException e) {
			throw new XGException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		}
		return appInfo;
	}

	static class checkUpdateHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while the check runs. A message that
		 * arrives after that is dropped without showing anything.
		 */
		WeakReference<Activity> mActivityRef;

		checkUpdateHandler(Activity activity) {
			mActivityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivityRef.get();
			if (activity != null) {
				String[] appInfo;
				String message;
				switch (msg.what) {
				case MSG_HAS_UPDATE:
					appInfo = (String[]) msg.obj;
					popupUpdateDialog(activity, appInfo);
					break;
				case MSG_NO_UPDATE:
					Toast.makeText(activity, "目前已经是最新版！", Toast.LENGTH_SHORT)
							.show();
					break;
				case MSG_ERROR:
					message = (String) msg.obj;
					Toast.makeText(activity, message, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}
	}
}

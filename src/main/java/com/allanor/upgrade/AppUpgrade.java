/*
 * Entry points for self-upgrade. An automatic check starts a CheckUpgradeThread only if the
 * auto-check setting (default true) is on, and at most once per App instance, guarded by the
 * "AppUpgradeChecked" value. A manual check shows a toast and always starts a thread. installApk
 * hands a package file to the system installer.
 */
package com.allanor.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.allanor.base.App;
import com.allanor.util.PreferenceUtils;

import java.io.File;

/**
 * 软件自身升级相关操作
 * 
 */
public class AppUpgrade {
	public static synchronized void checkUpgrade(Activity activity) {
		boolean blnAutoCheckUpdate = PreferenceUtils.getBoolPreference(
				PreferenceUtils.SETTING_AUTO_CHECK_UPDATE, true, activity);
		if (blnAutoCheckUpdate) {
			Boolean checked = (Boolean) App.getInstance().get(
					"AppUpgradeChecked");
			if (checked == null || !checked) {
				// The flag is set before the thread starts, so a failed check is not retried
				// automatically while the App keeps this value. Because the method is
				// synchronized, two callers cannot both see the flag unset.
				App.getInstance().put("AppUpgradeChecked", true);
				CheckUpgradeThread checkUpgradeThread = new CheckUpgradeThread(
						activity, false);
				checkUpgradeThread.start();
			}
		}
	}

	public static synchronized void manualUpgrade(Activity activity) {
		Toast.makeText(activity, "正在检测更新...", Toast.LENGTH_SHORT).show();
		CheckUpgradeThread checkUpgradeThread = new CheckUpgradeThread(
				activity, true);
		checkUpgradeThread.start();
	}

	public static void installApk(File apkFile, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android 7 a file:// address may not leave the app: the installer is given the
		// package through the app's FileProvider and leave to read it.
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, "com.allanor.fileprovider", apkFile)
				: Uri.fromFile(apkFile);
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		// downloadAPK passes the application context, and a non-activity context can start an
		// activity only with FLAG_ACTIVITY_NEW_TASK. The read-grant flag lets the installer open
		// the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}

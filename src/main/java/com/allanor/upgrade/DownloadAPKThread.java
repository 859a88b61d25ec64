/*
 * Downloads the package into a temporary file in the upgrade directory, renames it to the final
 * name, and only then starts the install. On any failure the temporary file is removed and nothing
 * is installed.
 */
package com.allanor.upgrade;

import com.allanor.base.App;
import com.allanor.util.HttpClient;

import java.io.File;

/**
 * 下载新版本安装包的线程，下载完成后打开安装界面
 * 
 */
public class DownloadAPKThread extends Thread {
	private String url;
	private String directory;
	private String filename;

	/**
	 * @param directory 升级目录，以路径分隔符结尾
	 */
	public DownloadAPKThread(String url, String directory, String filename) {
		this.url = url;
		this.directory = directory;
		this.filename = filename;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// 先写临时文件：CheckUpgradeThread 见到同名 apk 就直接安装，不能留下半个文件
		File tempFile = new File(directory + filename + ".tmp");
		File apkFile = new File(directory + filename);
		// renameTo is skipped when the download fails, because && stops at the first false.
		if (HttpClient.download(url, tempFile) && tempFile.renameTo(apkFile)) {
			AppUpgrade.installApk(apkFile, App.getInstance());
		} else {
			tempFile.delete();
		}
	}
}

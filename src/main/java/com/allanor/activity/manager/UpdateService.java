/*
 * Background maintenance service. Each start command launches one worker thread unless a run is
 * already in progress. The worker deletes article and item cache files through FileCache with the
 * argument 7, trims or fully clears SD-card images depending on FileCache's check, empties the
 * in-memory image cache, and then stops the service.
 */
package com.allanor.activity.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.allanor.base.FileCache;
import com.allanor.base.ImageCache;

public class UpdateService extends Service {
	private boolean updating = false;
	private UpdateThread updateThread;

	class UpdateThread extends Thread {
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// 删除过期的文章和条目缓存
			FileCache.clearFilesBefore(FileCache.getArticleDataDirectory(getApplicationContext()), 7);
			FileCache.clearFilesBefore(FileCache.getItemDirectory(getApplicationContext()), 7);
			// 更新图片缓存
			if (FileCache.isSDCardNeedClearCache(getApplicationContext())) {
				FileCache.clearSDCardImage(getApplicationContext(), 2);
			} else {
				FileCache.autoClearSDCardImage(getApplicationContext());
			}
			ImageCache.getInstance().clearMemory();
			stopSelf();
			// The flag is cleared only after all the work is done, so a start command that arrives
			// during a run does not launch a second worker.
			updating = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!updating) {
			updating = true;
			updateThread = new UpdateThread();
			updateThread.start();
		}
		// Returns the default start mode provided by Service.
		return super.onStartCommand(intent, flags, startId);
	}

}

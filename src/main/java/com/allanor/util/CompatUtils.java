/*
 * Creates async tasks and dialogs the same way everywhere: tasks run on the shared parallel pool,
 * and dialogs use the light Holo theme.
 */
package com.allanor.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步任务与对话框的统一创建
 */
public class CompatUtils {

	/**
	 * 在线程池中并行执行任务，不与其他任务串行排队
	 */
	public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
		// The default execute can run tasks one after another on a serial executor; this pool lets
		// them run at the same time.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static AlertDialog.Builder getCompatDialogBuilder(Context context) {
		return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
	}

	public static ProgressDialog getCompatProgressDialog(Context context) {
		return new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
	}
}

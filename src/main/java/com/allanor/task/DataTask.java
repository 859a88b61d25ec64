/*
 * Runs one section-data load off the UI thread and counts the new items. In refresh mode it asks
 * DataService to update the section; in any other mode it fetches the next page. An XGException is
 * kept in a field, because doInBackground can only return the count. onPostExecute runs on the UI
 * thread and passes both the count and the exception to the listener, unless the activity is
 * finishing.
 */
package com.allanor.task;

import android.os.AsyncTask;

import com.allanor.activity.BaseActivity;
import com.allanor.base.XGException;
import com.allanor.model.SectionData;
import com.allanor.service.DataService;
import com.allanor.util.Constants;

/**
 * 从缓存文件或者网络读取数据的异步任务
 * 
 */
public class DataTask extends AsyncTask<String, Integer, Integer> {
	private BaseActivity activity;// 依赖的activity
	private SectionData sectionData;// 栏目信息
	private int mode;// 任务模式 1：reload 数据 其他：loadMore 数据
	private ReLoadFinishListener mFinishListener;// 当任务完成时运行的监听器
	private XGException xgException = null;// 记录任务执行过程中发生的异常

	public DataTask(BaseActivity activity, SectionData sectionData, int mode, ReLoadFinishListener finishListener) {
		this.mode = mode;
		this.activity = activity;
		this.sectionData = sectionData;
		this.mFinishListener = finishListener;
	}

	public interface ReLoadFinishListener {
		public void onFinish(int newCount, XGException xgException);
	}

	@Override
	protected Integer doInBackground(String... params) {
		int newCount = 0;
		long start = System.currentTimeMillis();
		try {
			if (mode == Constants.MODE_REFRESH) {
				newCount = DataService.updateSectionData(sectionData);
			} else {
				newCount = DataService.getNextSectionData(sectionData);
			}
		} catch (XGException e) {
			// Other exceptions are dropped, so the listener sees the count so far (0) with no
			// exception.
			xgException = e;
		} catch (Exception e) {
		}
		long end = System.currentTimeMillis();
		// 保证任务至少持续500毫秒
		if (end - start < 500) {
			try {
				Thread.sleep(500 - (end - start));
			} catch (InterruptedException e) {
			}
		}
		return newCount;
	}

	@Override
	protected void onPostExecute(Integer newCount) {
		if (!activity.isFinishing()) {
			mFinishListener.onFinish(newCount, xgException);
		}
	}

}

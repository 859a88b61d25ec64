/*
 * Sliding-menu fragment that shows a Weibo account header above a three-row menu (messages,
 * settings, offline download) and runs the offline download. Tapping the header either starts
 * login or, after confirmation, logs out through WeiboHelper. updateUI redraws the header from the
 * stored account. The download row starts a DownloadTask that fetches two section lists and saves
 * their articles and section data to FileCache. It reports percent progress to that row and to a
 * notification, and tapping the notification broadcasts a cancel action.
 */
package com.allanor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.activity.BaseActivity;
import com.allanor.activity.HomeAbstractActivity;
import com.allanor.activity.SectionDataChangeObservable;
import com.allanor.api.APIs;
import com.allanor.api.WeiboHelper;
import com.allanor.base.App;
import com.allanor.base.FileCache;
import com.allanor.base.XGException;
import com.allanor.imageloader.ImageLoader;
import com.allanor.model.FocusItem;
import com.allanor.model.Item;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.service.DataService;
import com.allanor.util.CompatUtils;
import com.allanor.util.HttpClient;
import com.allanor.util.IntentUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class HomeMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Set in onAttach and used by every other method, so the host must be a HomeAbstractActivity
	 * or the cast throws.
	 */
	private HomeAbstractActivity mActivity;
	/**
	 * The notification's PendingIntent broadcasts this action, and mDownloadCancelReceiver listens
	 * for it.
	 */
	private static final String ACTION_CANCEL_DOWNLOAD = "action_cancel_download";
	/**
	 * Every notify and the cancel in resetDownload use this one id, so a single notification is
	 * updated in place.
	 */
	private static final int NOTIFICATION_ID = 1;
	private NotificationCompat.Builder mBuilder;
	private ListView listView;
	private View mRootView;
	private SlidingMenuAdapter menuAdapter;
	/**
	 * Parallel to iconResId by position; onItemClick's cases 0–2 follow the same order.
	 */
	private int [] titleResId = new int[]{R.string.slidingmenu_msg,R.string.slidingmenu_setting,R.string.slidingmenu_offlinedownload};
	private int [] iconResId = new int[]{R.drawable.menu_icon_msg,R.drawable.menu_icon_setting,R.drawable.menu_icon_download_normal};
	/**
	 * Taken from the adapter's row 2 in getView, so it stays null until that row has been drawn.
	 */
	private TextView mDownloadProgressTextView;
	/**
	 * Kept on the fragment so getView can redraw the current percentage if the list re-renders
	 * mid-download.
	 */
	private int mDownloadProgress = 0;
	public ImageView mDownloadIconView;
	private NotificationManager mNotifyManager;
	/**
	 * Stops startDownload from launching a second task; only resetDownload sets it back to false.
	 */
	private boolean isDownloading = false;
	
	private ImageView mIconWeiboLoginView;
	private View mIconUserAvatarLayout;
	private ImageView mIconUserAvatarView;
	private TextView mAccountNameView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HomeAbstractActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(ACTION_CANCEL_DOWNLOAD);
        // Registered from onCreate to onDestroy, independent of the view's lifetime, so a
        // notification tap can cancel the task even while the menu view is gone.
        mActivity.registerReceiver(mDownloadCancelReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(mDownloadCancelReceiver);
		// Without the receiver the notification can no longer cancel the task, so it ends here.
		if (mDownloadTask != null) {
			mDownloadTask.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		mRootView = inflater.inflate(R.layout.home_menu, container,false);
		listView = (ListView) mRootView.findViewById(R.id.slidingmenu_body);
		mIconWeiboLoginView = (ImageView) mRootView.findViewById(R.id.icon_weibo_login);
		mIconUserAvatarLayout = mRootView.findViewById(R.id.icon_avatar_layout);
		mIconUserAvatarView = (ImageView) mRootView.findViewById(R.id.icon_user_avatar);
		mAccountNameView = (TextView) mRootView.findViewById(R.id.account_name);

		listView.setOnItemClickListener(this);
		mIconUserAvatarLayout.setOnClickListener(this);
		mIconWeiboLoginView.setOnClickListener(this);
		mAccountNameView.setOnClickListener(this);
		// onResume calls this again to pick up account changes made while the fragment was paused.
		updateUI();
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuAdapter = new SlidingMenuAdapter();
		listView.setAdapter(menuAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		switch (position) {
		case 0:	
			MobclickAgent.onEvent(mActivity, "slide_message");
			IntentUtils.startMsgActivity(mActivity);
			break;
		case 1:
			MobclickAgent.onEvent(mActivity, "slide_setting");
			IntentUtils.startSettingFromHome(mActivity);
			break;
		case 2:
			MobclickAgent.onEvent(mActivity, "slide_download");
			startDownload();
			break;

		default:
			break;
		}
	}

	private DownloadTask mDownloadTask;
	private void startDownload() {
		if (!isDownloading) {
			Intent i = new Intent();
			i.setAction(ACTION_CANCEL_DOWNLOAD);
			// FLAG_UPDATE_CURRENT keeps one broadcast PendingIntent for request code 0 and this
			// action, so repeated downloads reuse it.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder = new NotificationCompat.Builder(mActivity);
			mBuilder.setContentTitle("离线下载").setContentText("点击取消下载")
			    .setSmallIcon(R.drawable.notification_icon)
			    .setContentIntent(pendingIntent);
			// Set before the task starts, so another tap on the row while it runs does nothing.
			isDownloading = true;
			mDownloadTask = new DownloadTask();
			// On the pool, so the article and list loads queued on AsyncTask's serial executor do
			// not wait for the whole download.
			CompatUtils.executeAsyncTask(mDownloadTask, new String[0]);
		}
	}
	
	public void intoHome() {
		mActivity.intoHome();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_avatar_layout:
		case R.id.icon_weibo_login:
		case R.id.account_name:
			onWeiboClick();
			break;
		default:
			break;
		}
	}
	
	private void onWeiboClick() {
		// Without a valid login the tap opens the login flow; with one, it asks to confirm logging
		// out.
		if (!WeiboHelper.isWeiboValid()) {
			mActivity.loginWeibo(new BaseActivity.WeiboLoginResult() {
				
				@Override
				public void loginSuccess() {
					
				}
				
				@Override
				public void loginFail() {
					
				}
				
				@Override
				public void getUserInfoSuccess() {
					// The header is refreshed only once user info has arrived; the login success
					// and failure callbacks change nothing here.
					HomeMenuFragment.this.updateUI();
				}
			});
		} else {
			showExitConfirmDialog();
		}
	}
	
	private void showExitConfirmDialog() {
		AlertDialog.Builder alert = CompatUtils.getCompatDialogBuilder(mActivity);
		alert.setTitle("注销微博帐号");
		alert.setMessage("确定要注销微博帐号吗？");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int whichButton) {
				   exitAccount();
			   }
			});
			alert.setNegativeButton("取消", null);
			alert.show();
	}
	
    protected void exitAccount() {
    	// Clears the stored account, then redraws the header from whatever WeiboHelper now
    	// reports.
    	WeiboHelper.clear(mActivity);
    	updateUI();
	}
    
	public void handleButtonState(final View v) {
		//暂时禁止点击，2.5秒后恢复
		v.setClickable(false);
		// postDelayed runs the restore on the UI thread after 2500 ms.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 2500);
	}
	
	public void updateUI() {
		// Skips the work when the views are not inflated yet, because callbacks can call this
		// public method at any point.
		if (mIconWeiboLoginView != null && mAccountNameView != null) {
			// App.getInstance supplies the context, so this read does not depend on mActivity.
			String name = WeiboHelper.getWeiboUserName(App.getInstance());
			String avatar = WeiboHelper.getWeiboUserAvatar(App.getInstance());
			if (WeiboHelper.isWeiboValid()) {
				mAccountNameView.setText(name);
				mIconWeiboLoginView.setVisibility(View.GONE);
				mIconUserAvatarLayout.setVisibility(View.VISIBLE);
				ImageLoader.start(avatar, mIconUserAvatarView);
			} else {
				mAccountNameView.setText("新浪微博登录");
				mIconWeiboLoginView.setVisibility(View.VISIBLE);
				mIconUserAvatarLayout.setVisibility(View.GONE);
				mIconWeiboLoginView.setImageResource(R.drawable.icon_sina_login);
			}
		}
	}
	
	class SlidingMenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count comes from titleResId only, so iconResId must be at least as long.
			return titleResId.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so the row-2 views captured
			// below are always the most recently drawn ones.
			View itemView = LayoutInflater.from(mActivity).inflate(R.layout.home_menu_item, parent, false);
			ImageView iconView = (ImageView) itemView.findViewById(R.id.slidingmenu_icon);
			TextView titleView = (TextView) itemView.findViewById(R.id.slidingmenu_title);
			TextView descView = (TextView) itemView.findViewById(R.id.slidingmenu_desc);
			
			titleView.setText(titleResId[position]);
			iconView.setImageResource(iconResId[position]);
			
			if (position == 2) {
				// Lets DownloadTask callbacks and resetDownload update the download row directly.
				mDownloadProgressTextView = descView;
				mDownloadIconView = iconView;
				if (isDownloading) {
					iconView.setImageResource(R.drawable.download_gif);
					descView.setVisibility(View.VISIBLE);
					descView.setText(mDownloadProgress + "%");
				}
			}
			return itemView;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
	}
	
	public void resetDownload() {
		// The row views may still be null if the row was never drawn, but the state below is reset
		// regardless.
		if (mDownloadProgressTextView != null && mDownloadIconView != null) {
			mDownloadIconView.setImageResource(R.drawable.menu_icon_download_normal);
			mDownloadProgressTextView.setVisibility(View.GONE);
			mDownloadProgressTextView.setText(null);
		}
		isDownloading = false;
		mDownloadProgress = 0;
		// Removes the progress notification after completion, failure or cancellation.
		mNotifyManager.cancel(NOTIFICATION_ID);
		// Dropping the reference tells onDestroy and the receiver that no task is running.
		mDownloadTask = null;
	}
	
	private BroadcastReceiver mDownloadCancelReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished task is left alone. After cancel(true), onCancelled runs resetDownload
			// instead of onPostExecute.
			if (mDownloadTask != null && mDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
				mDownloadTask.cancel(true);
			}
		}
	};
	
	/**
	 * Keeps the sections saved by downloadItems so onPostExecute can pass them to the activity;
	 * each field stays null if its section failed.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		private SectionData toutiaoSectionData;
		private SectionData caowenSectionData;
		@Override
		protected void onPreExecute() {
			mDownloadProgress = 2;
			// Relies on getView having drawn row 2, which holds because the download starts from a
			// tap on that row.
			mDownloadIconView.setImageResource(R.drawable.download_gif);
			mDownloadProgressTextView.setVisibility(View.VISIBLE);
			mDownloadProgressTextView.setText(mDownloadProgress + "%");
			if (mBuilder != null) {
				mBuilder.setProgress(100, mDownloadProgress, false);
				mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// False when either section came back empty or an XGException was thrown, so the toast
			// appears only when both succeeded.
			if (result) {
				Toast.makeText(mActivity, "离线下载完成", Toast.LENGTH_SHORT).show();
			}
			resetDownload();
			if (mActivity instanceof SectionDataChangeObservable) {
				((SectionDataChangeObservable)mActivity).updateSectionDataChange(toutiaoSectionData);
				((SectionDataChangeObservable)mActivity).updateSectionDataChange(caowenSectionData);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			resetDownload();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the running total from downloadItems, not an increment.
			mDownloadProgress = values[0];
			mDownloadProgressTextView.setText(mDownloadProgress + "%");
			if (mBuilder != null) {
				mBuilder.setProgress(100, mDownloadProgress, false);
				mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success = false;
			try {
				//更新头条（需要离线正文 + 焦点图正文）
				success = downloadItems(SectionType.toutiao, 0);
				//更新草闻
				success = downloadItems(SectionType.caowen, 50) && success;
			} catch (XGException e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		/**
		 * 更新本地离线阅读的文章内容
		 * @param sectionType 专栏
		 * @param progress 当前的进度
		 * @return 是否更新成功
		 * @throws XGException
		 */
		protected boolean downloadItems(SectionType sectionType,int progress)
				throws XGException {
			SectionData sectionData = new SectionData();
			sectionData.setSectionType(sectionType);
			HashMap<String, String> paramMap = new HashMap<String, String>(2);
			paramMap.put("type", "" + sectionType.value);
			paramMap.put("scontent", "1");
			paramMap.put("count", "40");
			paramMap.put("offline", "1");
			// A blocking request on the worker thread asking for 40 items of this section.
			String result = HttpClient.callAPI(APIs.API_ITEM_LIST, paramMap);
			if (sectionType == SectionType.toutiao) {
				//在加载列表数据消耗10%进度
				progress += 10;
			} else {
				//在加载列表数据消耗30%进度
				progress += 30;
			}
			// Worked example with 40 items per section: toutiao goes from 0 to 10 here, then to 30
			// after its articles, then gains 20 from 4 focus items (20/5 = 4 per step, five steps)
			// to reach 50. Caowen starts at 50, goes to 80 here and reaches 100 after its
			// articles.
			publishProgress(progress);

			List<Item> itemList = DataService.parseItemList(result, sectionType, mActivity);
			if (itemList == null || itemList.size() == 0) {
				// Nothing is saved for an empty list (an unparsable one throws), so the previously
				// cached section stays in place.
				return false;
			}
			sectionData.setItems(itemList);
			// 保存离线文章正文
			for (int i = 0; i < itemList.size(); i++) {
				Item item = itemList.get(i);
				FileCache.saveArticleContent(item, item.getArticleContent());
				//每处理两篇文章进度加1
				if (i % 2 == 0) {
					progress++;
					publishProgress(progress);
				}
			}
			
			if (sectionType == SectionType.toutiao) {
				List<FocusItem> focusItemList = DataService.getFocusItemList();
				// A null focus list counts as 0, which gives focusPer = 20 and a single step.
				int count = focusItemList == null ? 0 : focusItemList.size();
				//每步消耗 20 除以（焦点图个数 + 1）的进度
				int focusPer = 20 / (count + 1);
			
				sectionData.setFocusItems(focusItemList);
				progress += focusPer;
				publishProgress(progress);

				//请求焦点图正文数据
				if (focusItemList != null) {
					for (FocusItem focusItem : focusItemList) {
						// One request per focus item, with progress advancing by focusPer after
						// each.
						DataService.getItem(SectionType.toutiao, focusItem.getId());
						progress += focusPer;
						publishProgress(progress);
					}
				}
			}
			
			// Reached only for a non-empty list; for toutiao the saved section also holds the
			// focus items.
			FileCache.saveSectionData(sectionData,mActivity);
			if (sectionType == SectionType.toutiao) {
				toutiaoSectionData = sectionData;
			} else if (sectionType == SectionType.caowen) {
				caowenSectionData = sectionData;
			}
			
			return true;
		}
	}
}

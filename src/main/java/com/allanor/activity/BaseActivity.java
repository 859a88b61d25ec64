/*
 * Common base for the app's screens. onCreate caches the App, the device type and the theme
 * helper, and resume and pause report to MobclickAgent. Helpers set up the top banner, show and
 * dismiss progress dialogs and handle double-back exit. Closing goes through finishActivity, which
 * marks the activity finished, calls finish() and then the onActivityFinish hook that subclasses
 * override. In Weibo login, loginWeibo creates an SsoHandler and onActivityResult forwards the
 * result to it; AuthDialogListener then saves the token and user, posts a one-time share and calls
 * the app's login API.
 */
package com.allanor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.analytics.Analytics;
import com.allanor.api.APIs;
import com.allanor.api.WeiboHelper;
import com.allanor.base.ADManager;
import com.allanor.base.App;
import com.allanor.base.BgThread;
import com.allanor.base.DeviceTypes;
import com.allanor.base.ImageCache;
import com.allanor.base.XGException;
import com.allanor.dao.DBOpenHelper;
import com.allanor.imageloader.ImageLoader;
import com.allanor.util.BrightAdjustUtils;
import com.allanor.util.DeviceParameter;
import com.allanor.util.HttpClient;
import com.allanor.util.IntentUtils;
import com.allanor.util.PreferenceUtils;
import com.allanor.util.ThemeSettingsHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {
	
	/**
	 * Callbacks for loginWeibo. loginSuccess fires after the token is saved, getUserInfoSuccess
	 * after the profile is saved, and loginFail only when the profile request fails. Nothing is
	 * called when authorization is cancelled, fails or returns an invalid token.
	 */
	public interface WeiboLoginResult {
		public void loginSuccess();
		public void getUserInfoSuccess();
		public void loginFail();
	}
	
	class AuthDialogListener implements WeiboAuthListener {
		
		private WeiboLoginResult weiboLoginResult;

		public AuthDialogListener(WeiboLoginResult loginResult) {
			this.weiboLoginResult = loginResult;
		}

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid token ends the flow silently: no callback, no profile request, no share
			// and no login call.
			if (accessToken.isSessionValid()) {
				WeiboHelper.writeAccessToken(BaseActivity.this, accessToken);
				if (weiboLoginResult != null) {
					weiboLoginResult.loginSuccess();
				}
				UsersAPI mUsersAPI = new UsersAPI(accessToken);
				// Long.parseLong throws NumberFormatException if the uid is not numeric.
				long uid = Long.parseLong(accessToken.getUid());
				mUsersAPI.show(uid, new RequestListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
						if (weiboLoginResult != null) {
							weiboLoginResult.loginFail();
						}
					}

					@Override
					public void onComplete(String jsonStr) {
						User user = User.parse(jsonStr);
						WeiboHelper.writeWeiboUser(BaseActivity.this, user);
						if (weiboLoginResult != null) {
							weiboLoginResult.getUserInfoSuccess();
						}
					}
				});
				// These start right after the profile request is issued, without waiting for its
				// result.
				sendShareAppWeibo(accessToken);
				asyncRequestLoginAPI(accessToken);
			}
		}

		private void sendShareAppWeibo(Oauth2AccessToken accessToken) {
			// The flag is saved only when the post succeeds, so a failed post is tried again on
			// the next login.
			boolean sendShareAppWeibo = PreferenceUtils.getBoolPreference(PreferenceUtils.SHARE_APP_WEIBO_SENDED, false, BaseActivity.this);
			if (!sendShareAppWeibo) {
				StatusesAPI statusesAPI = new StatusesAPI(accessToken);
				statusesAPI.update(getString(R.string.share_allanor_content), "0.0", "0.0", new RequestListener() {
					
					@Override
					public void onWeiboException(WeiboException arg0) {}
					
					@Override
					public void onComplete(String arg0) {
						PreferenceUtils.saveBoolPreference(PreferenceUtils.SHARE_APP_WEIBO_SENDED, true, BaseActivity.this);
					}
				});
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {}

		@Override
		public void onCancel() {}
	}

	/**
	 * 快报应用
	 */
	public App app;

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0l;

	private DeviceTypes deviceTypes;
	
	/**
	 * SSO 授权, SSOHandler 设置
	 */
	private SsoHandler mSsoHandler;
	
	private ThemeSettingsHelper mThemeSettingsHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		deviceTypes = DeviceParameter.getDeviceType();
		mThemeSettingsHelper = ThemeSettingsHelper.getThemeSettingsHelper();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		processScreenOrientation();
	}

	/**
	 * Display message with string
	 * 
	 * @param resourceId
	 *            String resource id
	 */
	public void displayMsg(int resourceId) {
		IntentUtils.displayMsg(resourceId, BaseActivity.this);
	}

	/**
	 * 显示消息提示
	 * 
	 * @param msg
	 *            String
	 */
	public void displayMsg(String msg) {
		IntentUtils.displayMsg(msg, BaseActivity.this);
	}

	/**
	 * 快报系统退出确认
	 */
	public void exitConfirm() {
		// Two presses within 2000 ms exit. A press at 10000 shows the hint; one at 11500 differs
		// by 1500 and calls exitApp; one at 13000 differs by 3000 and shows the hint again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			displayMsg("再次按返回键退出");
			exitTime = System.currentTimeMillis();
		} else {
			exitApp();
		}
	}

	/**
	 * finishActivity runs first, so the current screen's onActivityFinish hook runs before the
	 * database is closed and the caches, ad manager, image memory and analytics are torn down.
	 */
	public void exitApp() {
		// 关闭所有图片下载线程
		ImageLoader.stopLoadAllImages();
		IntentUtils.startUpdateService(this);
		finishActivity();

		// 关闭数据库
		DBOpenHelper.closeDB();
		// 清空缓存
		app.clearCache();
		
		ADManager.destroyInstance();
		
		ImageCache.getInstance().clearMemory();
		
		Analytics.getInstance().onAppQuit();
	}


	/**
	 * @return the deviceTypes
	 */
	public DeviceTypes getDeviceTypes() {
		return deviceTypes;
	}

	@Override
	protected void onResume() {
		super.onResume();
		BrightAdjustUtils.setScreenBright(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void cancelTask(AsyncTask task) {
		// Null or already-cancelled tasks are left alone; otherwise cancel(true) also interrupts
		// the task's running thread.
		if (task == null || task.isCancelled()) {
			return;
		}
		task.cancel(true);
	}

	public void setupTopBannerLeftButton(int drawableResId, View.OnClickListener onClickListener) {
		ImageView backBtn = (ImageView) findViewById(R.id.left_button);
		// Layouts without a left_button view are skipped silently; otherwise the button is made
		// visible and themed before its listener is set.
		if (backBtn != null) {
			if (backBtn.getVisibility() != View.VISIBLE) {
				backBtn.setVisibility(View.VISIBLE);
			}
			getThemeSettingsHelper().setImageViewSrc(backBtn, drawableResId);
			backBtn.setOnClickListener(onClickListener);
		}
	}

	protected void setupTopBannerTitle(String title, int bgResId, View.OnClickListener onClickListener) {
		TextView titleTextView = (TextView) findViewById(R.id.top_banner_title);
		if (titleTextView != null) {
			if (titleTextView.getVisibility() != View.VISIBLE) {
				titleTextView.setVisibility(View.VISIBLE);
			}
			titleTextView.setText(title);
			titleTextView.setOnClickListener(onClickListener);
			// A bgResId of 0 keeps the current title background.
			if (bgResId != 0) {
				getThemeSettingsHelper().setViewBackgroundDrawable(titleTextView, bgResId);
			}
		}
	}
	
	public void setupTopBannerTitle(String title, View.OnClickListener onClickListener) {
		TextView titleTextView = (TextView) findViewById(R.id.top_banner_title);
		if (titleTextView != null) {
			if (titleTextView.getVisibility() != View.VISIBLE) {
				titleTextView.setVisibility(View.VISIBLE);
			}
			titleTextView.setText(title);
			titleTextView.setOnClickListener(onClickListener);
		}
	}
	
	public void setupTopBannerTitle(int stringId, View.OnClickListener onClickListener) {
		TextView titleTextView = (TextView) findViewById(R.id.top_banner_title);
		if (titleTextView != null) {
			if (titleTextView.getVisibility() != View.VISIBLE) {
				titleTextView.setVisibility(View.VISIBLE);
			}
			titleTextView.setText(stringId);
			titleTextView.setOnClickListener(onClickListener);
		}
	}

	public void setupTopBannerRightButton(int drawableResId, View.OnClickListener onClickListener) {
		ImageView rightButton = (ImageView) findViewById(R.id.right_button);
		if (rightButton != null) {
			if (rightButton.getVisibility() != View.VISIBLE) {
				rightButton.setVisibility(View.VISIBLE);
			}
			getThemeSettingsHelper().setImageViewSrc(rightButton, drawableResId);
			rightButton.setImageResource(drawableResId);
			rightButton.setOnClickListener(onClickListener);
		}
	}


	/**
	 * 捕获触屏事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The decor view's hit rectangle is compared with the event position. A touch-down outside
		// it is treated as a back press, and the event is still dispatched normally.
		Rect frame = new Rect();
		getWindow().getDecorView().getHitRect(frame);
		if (!frame.contains((int) event.getX(), (int) event.getY()) && event.getAction() == MotionEvent.ACTION_DOWN) {
			onBackPressed();
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Any exception from show() is swallowed, so the dialog is returned even if it never appeared.
	 * Callers pass it to dismissDialog, which tolerates that.
	 */
	public synchronized Dialog showCustomProgressDialog(String msg, DialogInterface.OnCancelListener onCancelListener) {
		Dialog progressDialog = new Dialog(this, R.style.no_frame_dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.custom_progress_dialog, null);
		mThemeSettingsHelper.setViewBackgroundDrawable(view, R.drawable.loading_background);
		progressDialog.setContentView(view);
		TextView loading = (TextView) view.findViewById(R.id.progress_message);
		mThemeSettingsHelper.setTextViewColor(loading, R.color.green_color);
		loading.setText(msg);
		progressDialog.setOnCancelListener(onCancelListener);
		try {
			progressDialog.show();
		} catch (Exception e) {}
		return progressDialog;
	}


	/**
	 * 关闭对话框
	 * 
	 * @param dialog
	 *            Dialog
	 */
	public synchronized void dismissDialog(Dialog dialog) {
		// Null is accepted and dismiss errors are swallowed, so this can be called at any time for
		// a dialog from showCustomProgressDialog.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 处理屏幕旋转
	 */
	private void processScreenOrientation() {
		// Every configuration change requests portrait orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public ThemeSettingsHelper getThemeSettingsHelper() {
		return mThemeSettingsHelper;
	}

	/**
	 * Set only by finishActivity; calling finish() directly leaves it false.
	 */
	private boolean mFinished = false;

	/**
	 * Called by finishActivity() right after finish()
	 */
	public void onActivityFinish() {}

	public void loginWeibo(WeiboLoginResult loginResult) {
		WeiboAuth mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", 
				"https://api.weibo.com/oauth2/default.html", "");
		// The handler is kept in a field because onActivityResult must forward the authorization
		// result to this same instance.
		mSsoHandler = new SsoHandler(BaseActivity.this, mWeiboAuth);
		mSsoHandler.authorize(new AuthDialogListener(loginResult));
	}

	public void asyncRequestLoginAPI(final Oauth2AccessToken accessToken) {
		// A null token is ignored. Otherwise the login API is called on a background thread and
		// any XGException is dropped, so a failure is silent.
		if (accessToken == null) {
			return;
		}
		new BgThread() {
			@Override
			public void doTask() {
				String url = APIs.API_USER_LOGIN + "&secret=" + accessToken.getToken();
				try {
					HttpClient.callAPI(url);
				} catch (XGException e) {}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses take the same path as other closes, so onActivityFinish runs.
		finishActivity();
	}

	public void finishActivity() {
		// The flag is set before finish() so isFinished is already true inside the
		// onActivityFinish hook, which runs after finish().
		mFinished = true;
		finish();
		onActivityFinish();
	}

	public boolean isFinished() {
		return mFinished;
	}
}

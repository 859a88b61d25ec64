/*
 * Builds the popup windows and dialogs for the article screens. Three factory methods only build
 * and configure a PopupWindow around a given view and leave showing it to the caller, while
 * getTipsPopupWindow first inflates and fills its own tips layout. showMorePopupWindow shows an
 * article menu above the bottom bar; its font-and-brightness entry opens showDetailFontDialog.
 * That dialog is built through getPopupDialog, restores the saved brightness and font size, and
 * writes user changes back to preferences and to the screen.
 */
package com.allanor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.activity.ArticleBaseActivity;
import com.allanor.model.Item;

/** 
 * 这里存储所有的PopupWindow
 */
public class PopupWindowUtils {
	
	/**
	 * Sizes convertView's own LayoutParams to width by height, then wraps it in a focusable popup
	 * that closes on outside touches; the window is returned unshown.
	 */
	public static PopupWindow getDetailPopupWindow(Activity activity,View convertView,int width,int height){
		LayoutParams params = new LayoutParams(width, height);
		convertView.setLayoutParams(params);
		// The window height is FILL_PARENT whatever the height argument is; that only sizes the
		// view's own LayoutParams.
		PopupWindow mPopupWindow = new PopupWindow(convertView, width, LayoutParams.FILL_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		// The background drawable is what lets setOutsideTouchable dismiss the popup, since
		// PopupWindow on older platforms ignores outside touches without a background.
		mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		return mPopupWindow;
	}
	
	public static PopupWindow getHomePullRightPopupWindow(Activity activity,View convertView){
		
		// Fixed 288 by 105 pixel size, not scaled for screen density; configured like
		// getDetailPopupWindow and returned unshown.
		PopupWindow mPopupWindow = new PopupWindow(convertView, 288, 105);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		return mPopupWindow;
	}
	
	public static PopupWindow getDetailPullUpPopupWindow(Activity activity, View convertView) {
		// Same fixed size and settings as getHomePullRightPopupWindow.
		PopupWindow mPopupWindow = new PopupWindow(convertView, 288, 105);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		return mPopupWindow;
	}
	public static PopupWindow getTipsPopupWindow(Activity activity,int resBacground,int resTitle,int resDesp){
		LayoutInflater inFlater = LayoutInflater.from(activity);
		View convertView = inFlater.inflate(R.layout.xg_tips, null);
		// Callers must be ready for a null return here.
		if(convertView==null) return null;
		convertView.setBackgroundResource(resBacground);
		int progBarWidth = activity.getResources().getDimensionPixelSize(R.dimen.custom_progress_padding);
		// Only the left padding grows, by the custom_progress_padding dimension; the other sides
		// keep the layout's own padding.
		int paddingLeft = convertView.getPaddingLeft()+progBarWidth;
		int paddingTop = convertView.getPaddingTop();
		int paddingRight = convertView.getPaddingRight();
		int paddingBottom = convertView.getPaddingBottom();
		convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView desp = (TextView) convertView.findViewById(R.id.description);
		// resTitle and resDesp are string resource ids, so the int overload of setText resolves
		// them.
		title.setText(resTitle);
		desp.setText(resDesp);
		
		// Wrap-content size lets the popup fit the two texts; it is returned unshown.
		PopupWindow mPopupWindow = new PopupWindow(convertView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		return mPopupWindow;
	}

	/**
	 * 根据字号值设置三个checkBox的选中状态: 2为大号, 0为小号, 其余为普通
	 * @param bigCheckBox
	 * @param normalCheckBox
	 * @param smallCheckBox
	 * @param fontSize
	 */
	private static void changeCheckState(CheckBox bigCheckBox,CheckBox normalCheckBox,CheckBox smallCheckBox,int fontSize){
		// Each branch checks exactly one box, so the three act as a radio group; any value other
		// than 2 or 0, such as 1 or 5, selects normal.
		if(fontSize==2){
			bigCheckBox.setChecked(true);
			normalCheckBox.setChecked(false);
			smallCheckBox.setChecked(false);
		}else if(fontSize == 0){
			bigCheckBox.setChecked(false);
			normalCheckBox.setChecked(false);
			smallCheckBox.setChecked(true);
		}else{
			bigCheckBox.setChecked(false);
			normalCheckBox.setChecked(true);
			smallCheckBox.setChecked(false);
		}
	}
	
	/**
	 * 显示文章字体和亮度设置对话框
	 * @param activity
	 * @return
	 */
	public static Dialog showDetailFontDialog(final ArticleBaseActivity activity) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		View convertView = layoutInflater.inflate(R.layout.article_font_dialog, null);

		// The dialog spans the screen width minus 53 dp and sits 150 dp below the top;
		// getPopupDialog takes top before width.
		int dialogWidth = DeviceParameter.getScreenWidth() - ViewUtils.dip2px(activity, 53);
		Dialog dialog = getPopupDialog(activity,convertView, ViewUtils.dip2px(activity, 150), dialogWidth);
		final SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.bright_seekbar);
		final CheckBox systemBrightCheck = (CheckBox) convertView.findViewById(R.id.system_bright_check);
		// 初始化系统亮度按钮是否选中
		systemBrightCheck.setChecked(BrightAdjustUtils.getSystemBright(activity));
		// 假设系统亮度为自动，那么如果拖动亮度条则不能改变屏幕亮度
		seekBar.setEnabled(!BrightAdjustUtils.getSystemBright(activity));
		// 根据保存的亮度值初始化进度条
		float bright_level = BrightAdjustUtils.getPreferenceBright(activity);
		// Progress is brightness minus 0.1 in hundredths: a saved 0.5 gives round(40.0) = 40, and
		// the listeners map 40 / 100 + 0.1 back to 0.5. This runs before the seek bar listener is
		// attached, so restoring the value does not change the screen brightness.
		seekBar.setProgress((int) Math.round((bright_level - 0.1) * 100));
		systemBrightCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 保存是否使用系统亮度
				BrightAdjustUtils.setSystemBright(activity, isChecked);
				// 假设系统设置为自己调整计划，则要禁止用户拖动亮度调整的seekbar
				seekBar.setEnabled(!isChecked);
				// Re-applies brightness at once, so toggling takes effect without touching the
				// seek bar.
				BrightAdjustUtils.setScreenBright(activity);
			}
		});
		// 必须可以调节最小的亮度值0.1.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar sb) {
				// Saving only on release keeps intermediate drag values out of preferences, while
				// onProgressChanged applies them live; progress 0 maps to the minimum 0.1.
				int bright_level = sb.getProgress();
				float real_level = bright_level / 100.0F + 0.1F;
				// 设置屏幕亮度
				BrightAdjustUtils.setScreenBrightValue(activity, real_level);
				// 保存亮度值
				PreferenceUtils.saveFloatPreference(PreferenceUtils.BRIGHT_LEVEL, real_level, activity);
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {

			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// 拖动时实时改变屏幕亮度
				float real_level = progress / 100.0F + 0.1F;
				// fromUser is ignored, so progress changes made in code after setup also change
				// the brightness.
				BrightAdjustUtils.setScreenBrightValue(activity, real_level);
			}
		});
		final CheckBox bigCheckBox = (CheckBox) convertView.findViewById(R.id.font_big);
		final CheckBox	normalCheckBox = (CheckBox) convertView.findViewById(R.id.font_normal);
		final CheckBox smallCheckBox = (CheckBox) convertView.findViewById(R.id.font_small);
		// With no saved size, the default 1 selects normal.
		changeCheckState(bigCheckBox,normalCheckBox,smallCheckBox,PreferenceUtils.getIntPreference(PreferenceUtils.SETTING_ARTICLE_FONT_SZIE, 1, activity));
		// 为文章大小选择checkbox设置监听器
		OnClickListener checkBoxOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.font_big:
					// Clicking a CheckBox toggles it first, so clicking the already checked box
					// unchecks it; changeCheckState restores exactly one checked box before the
					// choice is saved.
					changeCheckState(bigCheckBox, normalCheckBox, smallCheckBox, 2);// 大号
					PreferenceUtils.saveIntPreference(PreferenceUtils.SETTING_ARTICLE_FONT_SZIE, 2);
					break;
				case R.id.font_normal:
					changeCheckState(bigCheckBox, normalCheckBox, smallCheckBox, 1);// 普通
					PreferenceUtils.saveIntPreference(PreferenceUtils.SETTING_ARTICLE_FONT_SZIE, 1);
					break;
				case R.id.font_small:
					changeCheckState(bigCheckBox, normalCheckBox, smallCheckBox, 0);// 小号
					PreferenceUtils.saveIntPreference(PreferenceUtils.SETTING_ARTICLE_FONT_SZIE, 0);
					break;
				default:
					break;
				}
			}
		};

		bigCheckBox.setOnClickListener(checkBoxOnClickListener);
		normalCheckBox.setOnClickListener(checkBoxOnClickListener);
		smallCheckBox.setOnClickListener(checkBoxOnClickListener);

		// Shown here and also returned so callers can dismiss it.
		dialog.show();
		return dialog;
	}
	
	/**
	 * Creates but does not show the dialog. The width is applied both to the content view and to
	 * the window, and top becomes a pixel offset from the screen's top edge.
	 */
	public static Dialog getPopupDialog(Activity activity, View convertView, int top, int width) {
		Dialog dialog = new Dialog(activity, R.style.alpha_popup_dialog);
		dialog.setContentView(convertView, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		// With TOP gravity, lp.y counts down from the top edge, e.g. 150 dp when called from
		// showDetailFontDialog.
		lp.y = top;
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	

	/**
	 * 展示详情底部更多弹出菜单
	 * 
	 * @param activity
	 * @param anchorView
	 * @param item
	 */
	public static PopupWindow showMorePopupWindow(final ArticleBaseActivity activity, View anchorView, final Item item) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		View convertView = layoutInflater.inflate(R.layout.popup_detail_more, null);

		// Full-width menu with the banner drawable as background, which also lets outside touches
		// dismiss it.
		final PopupWindow popupWindow = new PopupWindow(convertView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_detail_banner));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// The show call below lifts the menu from its drop-down spot by 208 dp plus the bottom
		// banner height.
		popupWindow.update();

		// 显示在底部栏上方
		popupWindow.showAsDropDown(anchorView, 0,
				-(ViewUtils.dip2px(activity, 208) + (activity.getResources().getDimensionPixelSize(R.dimen.bottom_banner_height))));

		// Every branch dismisses the menu before acting, and any other id only dismisses it.
		OnClickListener dialogClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu_share: // 分享
					popupWindow.dismiss();
					IntentUtils.share2Weibo(item, activity);
					break;
				case R.id.menu_adjust_font_bright: // 调整文字和亮度
					popupWindow.dismiss();
					showDetailFontDialog(activity);
					break;
				case R.id.menu_url: // 路径
					popupWindow.dismiss();
					// Uses the text-only ClipboardManager, so the article link is copied as plain
					// text.
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(item.getArticleLink());
					Toast.makeText(activity, "复制链接成功", Toast.LENGTH_SHORT).show();
					break;
				case R.id.menu_browser: // 新窗口打开系统浏览器
					popupWindow.dismiss();
					IntentUtils.callSystemBrowser(item.getArticleLink(), item.getArticleTitle(), activity);
					break;
				default:
					popupWindow.dismiss();
					break;
				}
			}
		};

		// Listeners are attached after the menu is shown, but touches are only handled on the UI
		// thread once this method returns.
		convertView.findViewById(R.id.menu_share).setOnClickListener(dialogClick);

		convertView.findViewById(R.id.menu_adjust_font_bright).setOnClickListener(dialogClick);

		convertView.findViewById(R.id.menu_url).setOnClickListener(dialogClick);

		convertView.findViewById(R.id.menu_browser).setOnClickListener(dialogClick);
		// Returned so the caller can dismiss the already visible menu.
		return popupWindow;
	}
	
}

/*
 * Computes sizes, counts and window settings that depend on the device class from
 * DeviceParameter.getDeviceType (NORMAL, XLARGE or another) and on screen orientation, using
 * DeviceParameter screen sizes and density and pixel sizes from dimension resources. Several
 * calculators take the physical height in landscape where they take the physical width in
 * portrait, so the orientation branches look crossed. Grid item sizing has two steps:
 * initDeviceParam calls SetItemGridViewParams, which saves item width, height and column count for
 * both orientations as int preferences. The getPortraitItem, getLandItem and getNumOfColumns
 * readers return those values, or 0 until they are saved. The window helpers change the activity's
 * own window attributes in place.
 */
package com.allanor.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.allanor.R;
import com.allanor.base.DeviceTypes;

public class AdaptationUtils {
	
	/**
	 * Share of the physical width given to the register or login window on XLARGE devices; the
	 * height share is on the next line.
	 */
	private static double WIDTHSCALERATE_HDTAB = 0.6d;
	private static double HEIGHTSCALERATE_HDTAB = 0.5d;
	
	// 每页显示项目数，normal机型为6，其他为8
	public static int getHomeGridPageItemCount(Context context) {
		// NORMAL devices show 6 grid items per page and every other type shows 8, and the paging
		// helpers below divide or multiply by this count.
		if (DeviceParameter.getDeviceType() == DeviceTypes.NORMAL) {
			return 6;
		} else {
			return 8;
		}
	}
	// 第一个项目位置
	public static int getHomeGridFirstPosition(Context context,int page) {
		// Index of the first item on a page, for example page 2 on a NORMAL device gives 2 * 6 =
		// 12.
		return page * getHomeGridPageItemCount(context);
	}
	
	public static int getHomeGridPage(Context context, int position) {
		int countPerPage = getHomeGridPageItemCount(context);
		// Integer division maps an item index back to its page, so position 13 with 8 per page
		// lands on page 1.
		return position / countPerPage;
	}
	
	public static int getBoxWidth(Activity activity) {
		int viewWidth;
		int configOrientation = activity.getResources().getConfiguration().orientation;
		if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			viewWidth = DeviceParameter.getPhysicalHeight(activity);
		} else {
			viewWidth = DeviceParameter.getPhysicalWidth(activity);
		}
		// Subtracts 14 density-scaled units from the chosen side, and the cast truncates the
		// fraction, so width 720 at density 1.5 gives 720 - 21 = 699.
		return (int) (Math.round(viewWidth) - (14 * DeviceParameter.getDensity()));
	}
	
	private static int getPopupWindowHeight(Activity activity) {
		// Non-XLARGE devices get 70 percent of the physical height, for example 1280 * 0.7 = 896,
		// while XLARGE uses a fixed 660.
		if (DeviceParameter.getDeviceType() != DeviceTypes.XLARGE) {
			return (int) (DeviceParameter.getPhysicalHeight(activity) * 0.7);
		} else {
			return 660;
		}
	}
	
	public static int getPopupWindowWidth(Activity activity) {
		if (DeviceParameter.getDeviceType() != DeviceTypes.XLARGE) {
			return (int) (DeviceParameter.getPhysicalWidth(activity) * 0.8);
		} else {
			return 660;
		}
	}
	
	public static int getTagListPanelPanelHeight(Activity activity) {
		int statusBarHeight = DeviceParameter.getStatusBarHeight(activity);
		int configOrientation = activity.getResources().getConfiguration().orientation;
		int height;
		// On XLARGE the result is three fifths of the physical width in either orientation.
		if (DeviceParameter.getDeviceType() == DeviceTypes.XLARGE) {
			if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = DeviceParameter.getPhysicalWidth(activity) * 3 / 5;
			} else {
				height = DeviceParameter.getPhysicalWidth(activity) * 3 / 5;
			}
		} else if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape on smaller devices, 90, the status bar height and 6 more are taken off
			// the physical width, so 720 with a 50 status bar gives 574.
			height = DeviceParameter.getPhysicalWidth(activity) - 90 - statusBarHeight - 6;
		} else {
			height = DeviceParameter.getPhysicalHeight(activity) * 2 / 3;
		}
		return height;
	}
	/**
	 * 分享面板高度，两行图标
	 */
	public static int getSharePanelHeight(Activity activity) {
		// Four extra pixels sit under the label text size, and four more are added below, per icon
		// row.
		int textSize = activity.getResources().getDimensionPixelSize(R.dimen.share_panel_text_size) + 4;
		int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.share_panel_image_size);
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.detail_share_panel_padding);
		// One row is label, icon, padding above and below and 4 spare pixels, for example 24 + 48
		// + 16 + 4 = 92, so the two-row panel is 184.
		int itemHeight = textSize + imageSize + padding * 2 + 4;
		return itemHeight * 2;
	}
	
	public static int getSharePanelWidth(Activity activity) {
		int configOrientation = activity.getResources().getConfiguration().orientation;
		int width;
		if (DeviceParameter.getDeviceType() == DeviceTypes.XLARGE) {
			if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = DeviceParameter.getPhysicalWidth(activity) * 4 / 5;
			} else {
				width = DeviceParameter.getPhysicalWidth(activity) * 4 / 5;
			}
		} else if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = DeviceParameter.getPhysicalHeight(activity);
		} else {
			width = DeviceParameter.getPhysicalWidth(activity);
		}
		return width;
	}
	
	public static int getFontPanelHeight(Activity activity) {
		// Returns the WRAP_CONTENT constant itself, so callers can put the result straight into
		// layout params.
		return android.view.WindowManager.LayoutParams.WRAP_CONTENT;
	}
	
	public static int getFontPanelWidth(Activity activity) {
		int width;
		if (DeviceParameter.getDeviceType() == DeviceTypes.XLARGE) {
			width = DeviceParameter.getPhysicalWidth(activity) * 4 / 5;
		} else {
			// Devices other than XLARGE get the MATCH_PARENT constant, not a pixel count.
			width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		}
		return width;
	}
	
	private static int getTwitterSelectListHeight(Activity activity) {
		if (DeviceParameter.getDeviceType() != DeviceTypes.XLARGE) {
			return (int) (DeviceParameter.getPhysicalHeight(activity) * 0.7);
		} else {
			return 600;
		}
	}
	
	private static int getTwitterSelectListWidth(Activity activity) {
		int width;
		if (DeviceParameter.getDeviceType() != DeviceTypes.XLARGE) {
			width = (int) (DeviceParameter.getPhysicalWidth(activity) * 0.7);
			// The width is capped at the popup window height value, so 1080 * 0.7 = 756 stays as
			// it is next to a height of 1920 * 0.7 = 1344.
			if (width > getPopupWindowHeight(activity)) {
				width = getPopupWindowHeight(activity);
			}
		} else {
			width = 550;
		}
		return width;
	}
	
	public static int calcPopupWindowWidth(Activity activity, int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the height helper supplies the width, and calcPopupWindowHeight does
			// the reverse, so one pair of helpers serves both orientations.
			return getPopupWindowHeight(activity);
		} else {
			return getPopupWindowWidth(activity);
		}
	}
	
	public static int calcPopupWindowHeight(Activity activity, int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return getPopupWindowWidth(activity);
		} else {
			return getPopupWindowHeight(activity);
		}
	}
	
	public static int calcTwitterSelectListWidth(Activity activity, int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return getTwitterSelectListHeight(activity);
		} else {
			return getTwitterSelectListWidth(activity);
		}
	}
	
	public static int calcTwitterSelectListHeight(Activity activity, int orientation) {
		// The top banner height is taken off whichever side becomes the list height.
		int bannerHeight = activity.getResources().getDimensionPixelSize(R.dimen.top_banner_height);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return getTwitterSelectListWidth(activity) - bannerHeight;
		} else {
			return getTwitterSelectListHeight(activity) - bannerHeight;
		}
	}
	
	public static int getDisplayRotation(Activity activity) {
		int rotation = Surface.ROTATION_90;
		// Display.getRotation exists from API level 8; earlier versions get Surface.ROTATION_90.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		}
		return rotation;
	}
	
	public static boolean isFloatWindow(Activity activity) {
		// True only for a device type other than NORMAL whose physical width is at least 600.
		if (DeviceParameter.getDeviceType() != DeviceTypes.NORMAL
				&& DeviceParameter.getPhysicalWidth(activity) >= 600) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 获取某一项中文章内容可显示行数
	 */
	public static int getItemContentLine(int viewHeight,int lineHeight, int titleHeight,Activity context) {
		int padding = context.getResources().getDimensionPixelSize(R.dimen.subhead_margin_top);
		int iconSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_layout_size);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.section_box_view_padding);

		// Height used by the title, avatar, top margin and section padding, which do not hold body
		// text.
		int totalHeight = titleHeight + iconSize + padding+margin;
		// Lines that fit in what remains after 10 more pixels: height 400 with 108 used gives (400
		// - 108 - 10) / 30 = 9; a lineHeight of 0 throws ArithmeticException.
		int line = (viewHeight-totalHeight-10)/lineHeight;
		
		// A view too short for its fixed parts gives a negative count, clamped here to 0.
		if(line<0) line = 0;
		return line;
	}
	/**
	 * 获取某一项中微博占用行数
	 */
	public static int getTweetItemContentLine(int viewHeight,int lineHeight, int titleHeight,Activity context) {
		// Line count is just viewHeight divided by lineHeight, for example 300 / 28 = 10.
		int line = viewHeight/lineHeight;
		if(line<0) line = 0;
		return line;
	}
	
	public static int getMoreDialogWidth(Activity activity) {
		int viewWidth = 0;
		int configOrientation = activity.getResources().getConfiguration().orientation;
		if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			viewWidth = DeviceParameter.getPhysicalHeight(activity);
		} else {
			viewWidth = DeviceParameter.getPhysicalWidth(activity);
		}
		// Removes 10 density-scaled units and rounds, so 720 at density 1.5 gives 705.
		return Math.round(viewWidth - (10 * DeviceParameter.getDensity()));
	}
	
	public static void setAccountDialog(Activity activity) {
		Window w = activity.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The account window is always full height and placed on the right; only XLARGE in
		// landscape narrows it, to 80 percent of the physical width.
		if (DeviceParameter.getDeviceType() != DeviceTypes.XLARGE) {
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			int width = DeviceParameter.getPhysicalWidth(activity);
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				lp.width = (int) (width * 0.8);
			} else {
				lp.width = width;
			}
		}
		lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		w.setGravity(Gravity.RIGHT);
		// Changes to the attribute object take effect only once they are written back to the
		// window, after the gravity is set.
		w.setAttributes(lp);
	}
	/**
	 * 注册或登录小窗口设置
	 * @param activity
	 */
	public static void setRegisterEnterWindow(Activity activity) {
		Window w = activity.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		if (DeviceParameter.getDeviceType() != DeviceTypes.XLARGE) {
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			
		} else {
			int width = DeviceParameter.getPhysicalWidth(activity);
			int height = DeviceParameter.getPhysicalHeight(activity);
			lp.width = (int) (width * WIDTHSCALERATE_HDTAB);
			lp.height = (int) (height * HEIGHTSCALERATE_HDTAB);
			// Only XLARGE gets the popup background, since smaller devices fill the whole screen.
			w.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.register_enter_popupwindow));
		}
		w.setAttributes(lp);
	}
	
	public static int getAPIReturnSize() {
		return 25;
	}
	/**
	 * 根据机型设置视图是否显示
	 */
	public static void setDeviceAdaptation(Context context,View view) {
			// NORMAL devices hide the view and all other types show it.
			if (DeviceParameter.getDeviceType() == DeviceTypes.NORMAL) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
	}
	/**
	 * 根据DeviceType获取图片显示最大宽度
	 */
	public static int getImageMaxWidth(Context activity) {
		int width;
		if (DeviceParameter.getDeviceType() == DeviceTypes.NORMAL) {
			width = Constants.IMAGE_MAX_WIDTH_NORMAL;
		} else {
			width = Constants.IMAGE_MAX_WIDTH_LARGE;
		}
		return width;
	}
	/*
	 * 获取竖屏时item高度
	 */
	public static int getPortraitItemHeight(Context activity){
		// Reads the value saved by SetItemGridViewParams, and returns 0 if it has not run yet.
		return PreferenceUtils.getIntPreference(PreferenceUtils.PORTRAIT_ITEM_HEIGHT, 0,
				activity);
	}
	/*
	 * 获取竖屏时item宽度
	 */
	public static int getPortraitItemWidth(Context activity){
		return PreferenceUtils.getIntPreference(PreferenceUtils.PORTRAIT_ITEM_WIDTH, 0,
				activity);
	}
	/*
	 * 获取横屏时item高度
	 */
	public static int getLandItemHeight(Context activity){
		return PreferenceUtils.getIntPreference(PreferenceUtils.LAND_ITEM_HEIGHT, 0,
				activity);
	}
	/*
	 * 获取横屏时item宽度
	 */
	public static int getLandItemWidth(Context activity){
		return PreferenceUtils.getIntPreference(PreferenceUtils.LAND_ITEM_WIDTH, 0,
				activity);
	}
	/**
	 * 设置publicview的item的宽度与高度
	 */
	public static void SetItemGridViewParams(Context activity) {
		boolean sMobile = true;
		// sMobile is true for every device that isDeviceXLarge does not report as XLARGE.
		if(DeviceParameter.isDeviceXLarge()==false){
			sMobile =true;
		}else{
			sMobile = false;
		}
		int spacing = getSpacing(activity);
		// 获取布局尺寸
		int lBoxWidth = getItemBoxWidth(activity,Configuration.ORIENTATION_LANDSCAPE);
		int lBoxHeight = getItemBoxHeight(activity,Configuration.ORIENTATION_LANDSCAPE);
		// Landscape uses getVerticalNum, 4, as its column count, and portrait below uses
		// getHorizontalNum, 2.
		int lNumofColumns = getVerticalNum(activity);
		//手机界面则直接乘以3/4，平板则需要重新测量
		int lItemWidth = (lBoxWidth - (lNumofColumns - 1) * spacing)
				/ lNumofColumns;
		if(sMobile){
			// Phones set the height to three quarters of the width, so a 1260-wide box with zero
			// spacing gives 315 by 236.
			PreferenceUtils.saveIntPreference(PreferenceUtils.LAND_ITEM_HEIGHT, lItemWidth * 3 / 4);
		}else{
			// Tablets split the box height into getHorizontalNum rows, removing one extra spacing
			// as well as the gaps between rows.
			int lItemHeight = (lBoxHeight - (getHorizontalNum(activity) - 1) * spacing
					- spacing)
					/ getHorizontalNum(activity);
			PreferenceUtils.saveIntPreference(PreferenceUtils.LAND_ITEM_HEIGHT,lItemHeight);
		}
		PreferenceUtils.saveIntPreference(PreferenceUtils.LAND_ITEM_WIDTH,lItemWidth);
		PreferenceUtils.saveIntPreference(PreferenceUtils.LAND_COLUMN_NUM,lNumofColumns);
		
		int pBoxWidth;
		if(sMobile){
			pBoxWidth = getItemMobileBoxWidth(activity,Configuration.ORIENTATION_PORTRAIT);
		}else{
			pBoxWidth = getItemBoxWidth(activity,Configuration.ORIENTATION_PORTRAIT);
		}
		int pBoxHeight;

		if(sMobile){
			 pBoxHeight = getItemMobileBoxHeight(activity,Configuration.ORIENTATION_PORTRAIT);
		}else{
			 pBoxHeight = getItemBoxHeight(activity,Configuration.ORIENTATION_PORTRAIT);
		}

		int pNumofColumns = getVerticalNum(activity);
		// Portrait width splits the box into getHorizontalNum columns, so 700 with spacing 10
		// gives (700 - 10) / 2 = 345.
		int pItemWidth = (pBoxWidth - (getHorizontalNum(activity) - 1) * spacing)
				/ getHorizontalNum(activity);
		if(sMobile){
			PreferenceUtils.saveIntPreference(PreferenceUtils.PORTRAIT_ITEM_HEIGHT, pItemWidth * 3 / 4);
		}else{
			// Tablet portrait height splits the box into getVerticalNum rows, and one extra
			// spacing is subtracted as in landscape.
			int pItemHeight = (pBoxHeight - (pNumofColumns - 1) * spacing
					- spacing)
					/ pNumofColumns;
			PreferenceUtils.saveIntPreference(PreferenceUtils.PORTRAIT_ITEM_HEIGHT,pItemHeight);
		}
		PreferenceUtils.saveIntPreference(PreferenceUtils.PORTRAIT_ITEM_WIDTH,pItemWidth);
		// The saved portrait column count is getHorizontalNum, matching the divisor used for the
		// width above.
		PreferenceUtils.saveIntPreference(PreferenceUtils.PORTRAIT_COLUMN_NUM, getHorizontalNum(activity));
	}
	/**
	 * 获取Pageritem之间的Spacing
	 */
	private static int getSpacing(Context activity) {
		Resources res = activity.getResources();
		// Spacing is 0 off XLARGE, so the phone formulas become plain division by the column
		// count.
		if(DeviceParameter.getDeviceType() != DeviceTypes.XLARGE){
			return 0;
		}else{
			return res.getDimensionPixelSize(R.dimen.spacing_10);
		}
	}
	/**
	 * 获取pieritem的宽度
	 * @param activity
	 * @return
	 */
	private static int getItemBoxWidth(Context activity,int orientation) {
		// 计算宽度
		return DeviceParameter.getDisplayWidth(activity,orientation)
				- (activity.getResources().getDimensionPixelSize(R.dimen.spacing_10) * 2);
	}
	/**
	 * 计算高度
	 */
	private static int getItemBoxHeight(Context activity,int orientation) {
		// Display height for the orientation, less the top banner and the home bottom bar.
		return DeviceParameter.getDisplayHeight(activity,orientation) - getTopBottomSpacing(activity);
	}
	/**
	 * 获取pieritem的宽度
	 * @param activity
	 * @return
	 */
	private static int getItemMobileBoxWidth(Context activity,int orientation) {
		// 计算宽度
		return DeviceParameter.getDisplayWidth(activity,orientation)
				- (activity.getResources().getDimensionPixelSize(R.dimen.spacing_10) * 2);
	}
	/**
	 * 计算高度
	 */
	private static int getItemMobileBoxHeight(Context activity,int orientation) {
		// The phone box drops only the top banner, unlike getItemBoxHeight, which also drops the
		// bottom bar.
		return DeviceParameter.getDisplayHeight(activity,orientation) - activity.getResources().getDimensionPixelSize(R.dimen.top_banner_height);
	}
	/*
	 * 获取列数
	 */
	public static int getNumOfColumns(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		// Returns the column count saved for the current orientation, or 0 before
		// SetItemGridViewParams has run.
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			return PreferenceUtils.getIntPreference(PreferenceUtils.LAND_COLUMN_NUM, 0,
					context);
		} else {
			return PreferenceUtils.getIntPreference(PreferenceUtils.PORTRAIT_COLUMN_NUM,
					0, context);
		}
	}
	/*
	 * 获取横向item数量
	 */
	public static int getHorizontalNum(Context context) {
		return 2;
	}
	/*
	 * 获取纵向item数量
	 */
	public static int getVerticalNum(Context context) {
		return 4;
	}
	/*
	 * 设置全屏
	 */
	public static void setFullScreen(Activity activity) {
		Window w = activity.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		// Both sides are set to MATCH_PARENT and then written back, because the attributes are
		// applied only on setAttributes.
		w.setAttributes(lp);
	}
	
	/*
	 * 获取viewpager顶部与底部空间
	 */
	private static int getTopBottomSpacing(Context activity) {
		Resources res = activity.getResources();
		return res.getDimensionPixelSize(R.dimen.top_banner_height) + res.getDimensionPixelSize(R.dimen.home_bottom);
	}
	
	/**
	 * 设置机型参数
	 * 
	 */
	public static void initDeviceParam(Activity activity) {
		// initDisplayHeight runs only while the status bar height is still 0, and
		// SetItemGridViewParams runs after it because it reads DeviceParameter display sizes.
		if (DeviceParameter.getStatusBarHeight(activity) == 0) {
			DeviceParameter.initDisplayHeight(activity);
		}
		AdaptationUtils.SetItemGridViewParams(activity);
	}
}

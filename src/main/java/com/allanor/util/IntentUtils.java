/*
 * Static helpers that build Intents to open the app's screens and outside apps such as the dialer,
 * browser, app store and share chooser. They also start a service, send local or system
 * broadcasts, and show toasts and a themed progress dialog. Screen launches from an Activity
 * usually follow startActivity with overridePendingTransition, so the slide or fade applies to
 * that transition. Article, single-article and image-viewer launches pass data through keyed
 * entries on the App instance rather than as extras, and share the CurrentItem and
 * CurrentSectionType keys. Weibo sharing and commenting check login state first and, when needed,
 * chain the login callback into the publish screen.
 */
package com.allanor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.activity.AboutUsActivity;
import com.allanor.activity.ArticleActivity;
import com.allanor.activity.BaseActivity;
import com.allanor.activity.CommentPublishActivity;
import com.allanor.activity.FavoriteActivity;
import com.allanor.activity.HomeActivity;
import com.allanor.activity.MsgActivity;
import com.allanor.activity.SendFeedbackActivity;
import com.allanor.activity.SettingActivity;
import com.allanor.activity.SingleArticleActivity;
import com.allanor.activity.VideoShowActivity;
import com.allanor.activity.XGImageViewActivity;
import com.allanor.activity.manager.UpdateService;
import com.allanor.api.WeiboHelper;
import com.allanor.base.App;
import com.allanor.model.Item;
import com.allanor.model.OldItem;
import com.allanor.model.OldSectionType;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;

public class IntentUtils
{
	/**
	 * The notparse flag travels as the boolean extra "notparse" beside "video_url"; the alpha
	 * animations give a fade instead of the slide used by most launches here.
	 */
	public static void intoXGVideoShowActivity(Activity activity, String videoUrl, boolean notParse) {
		Intent intent=new Intent();
		intent.putExtra("video_url", videoUrl);
		intent.putExtra("notparse", notParse);
		intent.setClass(activity,VideoShowActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	
	public static void callTelephone(String address) {
		// ACTION_DIAL only opens the dialer with the number filled in, so address "123" becomes
		// the URI tel:123 and nothing is dialed until the user acts.
		Uri uri = Uri.parse("tel:" + address);  
	     Intent it = new Intent(Intent.ACTION_DIAL, uri);  
	     // 从 Application 启动页面需要新的任务栈
	     it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getInstance().startActivity(it);
	}

    public static void callVideoBrowser(Context context, String videoUrl)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(videoUrl);
        if (videoUrl.endsWith("swf") && !CommonUtils.hasInstallFlash(context))
        {
            String type = "video/*";
            intent.setDataAndType(uri, type);
            displayMsg(R.string.video_select_flash_tool, context);
        }
        else
        {
        	// Other URLs carry no type, so the system picks the handler from the URI alone,
        	// typically a browser for http links.
        	intent.setData(uri);
        }
        context.startActivity(intent);
    }

    public static void startHomeActivity(Activity activity)
    {
        Intent intent = new Intent();
        intent.setClass(activity, HomeActivity.class);
        // CLEAR_TOP reuses an existing HomeActivity in the task and finishes every activity above
        // it, so Home comes back to the top instead of being stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
        // Finishing the caller as well means pressing back from Home does not return to it.
        activity.finish();
    }

    /**
     * Same launch as startHomeActivity but with the system default transition, since no
     * overridePendingTransition follows.
     */
    public static void startHomeActivity2(Activity activity)
    {
        Intent intent = new Intent();
        intent.setClass(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.finish();
    }

    public static void startArticleActivity(Activity activity, SectionData sectionData, int position)
    {
        // Section data and position are stored on the shared App instance rather than attached to
        // the intent, which carries no extras.
        App.getInstance().put("CurrentSectionData", sectionData);
        App.getInstance().put(App.KEY_CURRENT_POSITION, position);
        // callImageViewer stores an item under CurrentItem; removing it here stops a value left
        // from an earlier viewer launch from staying in place beside the new section data.
        App.getInstance().remove("CurrentItem");

        Intent i = new Intent(activity, ArticleActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
    }

    public static void startSingleArticleActivity(Activity activity, SectionType sectionType, String itemId)
    {
        // Only the section type and item id are stored, so the opened screen gets an id rather
        // than a loaded item.
        App.getInstance().put("CurrentSectionType", sectionType);
        App.getInstance().put("CurrentItemId", itemId);
        App.getInstance().remove("CurrentItem");

        Intent i = new Intent(activity, SingleArticleActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
    }

    public static void startSingleArticleActivityFromPush(Context context, SectionType sectionType, String itemId)
    {
        App.getInstance().put("CurrentSectionType", sectionType);
        App.getInstance().put("CurrentItemId", itemId);
        App.getInstance().remove("CurrentItem");

        Intent i = new Intent(context, SingleArticleActivity.class);
        // FromPush marks this launch path, and NEW_TASK is needed because the given context need
        // not be an Activity.
        i.putExtra("FromPush", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    // 启动一个新的任务栈
        context.startActivity(i);
    }

    public static void oauthBack(Activity activity, String sectionId, int sectionTypeValue, int result)
    {
        Intent intent = new Intent();
        intent.putExtra(Constants.SECTION_ID, sectionId);
        intent.putExtra(Constants.SECTION_TYPE_VALUE, sectionTypeValue);
        // Hands the section id and type value back to whichever activity started this one for a
        // result; the caller chooses the result code, then this activity closes.
        activity.setResult(result, intent);
        activity.finish();
    }

    public static void sendEmail(String shareContent, Activity context)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, "分享文字");
        i.putExtra(Intent.EXTRA_TEXT, shareContent);
        i.setType("application/xhtml+xml");

        // An ActivityNotFoundException from the launch is turned into a short toast instead of
        // propagating.
        try
        {
            context.startActivity(Intent.createChooser(i, "全文分享"));
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, R.string.email_account_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same share flow as the String overload, with subject and body taken from the item's share
     * title and article content.
     */
    public static void sendEmail(OldItem item, Activity context)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, item.getShareTitle());
        i.putExtra(Intent.EXTRA_TEXT, item.getShareArticleContent());
        i.setType("application/xhtml+xml");

        try
        {
            context.startActivity(Intent.createChooser(i, "全文分享"));
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, R.string.email_account_not_found, Toast.LENGTH_SHORT).show();
        }
    }


    public static void callImageViewer(String[] imageUrls, String currentImageUrl, Item item,
                                       SectionType sectionType, Activity activity)
    {
        // A null array skips the launch entirely; currentImageUrl is converted only when the array
        // exists.
        if (imageUrls != null)
        {
            for (int i = 0; i < imageUrls.length; i++)
            {
                // Each entry is rewritten in place through ImageContentProvider.deconstructUri, so
                // the caller's array holds the converted values after this call.
                imageUrls[i] = ImageContentProvider.deconstructUri(imageUrls[i]);
            }

            String currentUrl = ImageContentProvider.deconstructUri(currentImageUrl);

            Intent i = new Intent();
            i.setClass(activity, XGImageViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("ImageUrls", imageUrls);
            bundle.putString("CurrentImageUrl", currentUrl);
            // The item and section type go onto the App instance, while the URL list and current
            // URL travel as extras in the bundle.
            App.getInstance().put("CurrentItem", item);
            App.getInstance().put("CurrentSectionType", sectionType);
            i.putExtras(bundle);

            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
        }
    }

    public static void callSystemBrowser(String url, String title, Context context)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // No chooser is used here, so an app set as default for the scheme opens the URL directly.
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public static void callBrowserDownload(OldItem item, Context context)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(item.getArticleLink()));
        // A chooser is forced so the user picks the app even if a default is set, titled with the
        // download prefix followed by the article title.
        Intent chooser = Intent.createChooser(i, "下载应用:" + item.getArticleTitle());

        context.startActivity(chooser);
    }

    public static void startSettingFromHome(Activity activity)
    {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        // FROM_SOURCE set to FROM_HOME tells the settings screen which page opened it.
        intent.putExtra(Constants.FROM_SOURCE, Constants.FROM_HOME);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
    }

    // 启动收藏页面
    public static void startFavoriteActivity(Activity activity)
    {
        Intent intent = new Intent();
        intent.setClass(activity, FavoriteActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
    }

    // 启动消息页面
    public static void startMsgActivity(Activity activity)
    {
        Intent intent = new Intent();
        intent.setClass(activity, MsgActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
    }

    // 启动更新服务
    public static void startUpdateService(Context context)
    {
        Intent service = new Intent();
        service.setClass(context, UpdateService.class);
        // Calling startService while UpdateService is already running delivers another start
        // request to that instance rather than creating a second one.
        context.startService(service);
    }

    // 进入反馈页面并关闭当前页面
    public static void intoSendFeedbackActivity(Activity activity)
    {
        Intent intent = new Intent(activity, SendFeedbackActivity.class);
        // Closing the caller means back from the feedback screen skips it.
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
    }

    public static void sendSectionUpdatedBroadcast(String sectionId, int sectionTypeValue, Context context)
    {
        Intent i = new Intent(Constants.HOME_SECTION_UPDATE);
        i.putExtra("SectionId", sectionId);
        i.putExtra("SectionTypeValue", sectionTypeValue);
        // LocalBroadcastManager keeps the broadcast inside this app's process; only receivers
        // registered with it for HOME_SECTION_UPDATE get the section id and type value.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void sendSectionOauthInvlidBroadcast(OldSectionType sectionType, Context context)
    {
        Intent i = new Intent(Constants.HOME_SECTION_OAUTH_INVALID);
        // Carries the section type whose authorization was judged invalid, under the key
        // OauthInvlidSectionType spelled exactly as here.
        i.putExtra("OauthInvlidSectionType", sectionType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
    
    /**
     * 广播
     * 
     * @param context
     * @param action
     */
    public static void sendBroadcast(Context context, String action) {
    	// A bare action with no extras, delivered only to receivers registered locally.
    	Intent i = new Intent(action);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

    public static void displayMsg(int resId, Context context)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void displayMsg(String msg, Context context)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void displayLongMsg(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void dismissDialog(Dialog dialog)
    {
        // Null-safe, and any exception from dismiss is swallowed, so callers can pass the result
        // of showCustomProgressDialog without checks.
        if (null != dialog)
        {
            try
            {
                dialog.dismiss();
            }
            catch (Exception e)
            {
            }
        }
    }

    public static Dialog showCustomProgressDialog(int resId, Context context, DialogInterface.OnCancelListener onCancelListener)
    {
        // Resolves the string resource first and delegates, so both overloads build the same
        // dialog.
        String msg = context.getString(resId);
        return showCustomProgressDialog(msg, context, onCancelListener);
    }

    public static Dialog showCustomProgressDialog(String message, Context context, DialogInterface.OnCancelListener onCancelListener)
    {
        // A plain Dialog with the no_frame_dialog style and no title bar shows only the inflated
        // layout.
        Dialog dialog = new Dialog(context, R.style.no_frame_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null);
        // Background and message color go through ThemeSettingsHelper so the dialog follows the
        // current theme.
        ThemeSettingsHelper.getThemeSettingsHelper().setViewBackgroundDrawable(dialogView, R.drawable.loading_background);
        dialog.setContentView(dialogView);
        TextView dialogMessageView = (TextView) dialogView.findViewById(R.id.progress_message);
        ThemeSettingsHelper.getThemeSettingsHelper().setTextViewColor(dialogMessageView, R.color.green_color);
        dialogMessageView.setText(message);
        dialog.setOnCancelListener(onCancelListener);

        try
        {
            // A failure to show is ignored and the dialog is still returned, so callers always get
            // a non-null Dialog to dismiss later.
            dialog.show();
        }
        catch (Exception e)
        {
        }

        return dialog;
    }
    
    /**
     * 通知媒体扫描，将文件加入媒体库
     * 
     * @param context
     * @param contentUri
     */
    public static void galleryAddPic(Context context, Uri contentUri) {
    	// Unlike the section broadcasts, this one goes through Context.sendBroadcast to the system
    	// media scanner, which adds the file at contentUri to the media store.
    	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
	}

    public static void startAboutUsActivity(Activity activity)
    {
        Intent intent = new Intent(activity, AboutUsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
    }

    // 反馈页面
    public static void startFeedbackActivity(Activity activity)
    {
        Intent intent = new Intent(activity, SendFeedbackActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
    }

    // 分享内容到其他应用
    public static void callSystemShareContent(String subject, String shareContent, Activity activity)
    {
        // 调用系统共享
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    // 评价我们
    public static void showRateUs(Activity activity)
    {
        String packageName = App.getInstance().getPackageName();
        if (packageName != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        }
    }
    
    // 分享到新浪微博，未登录时先登录
    public static void share2Weibo(final Item mCurrentItem, final BaseActivity activity) {
    	// When WeiboHelper reports no valid session, the user is asked to log in; otherwise the
    	// share screen opens at once.
    	if (!WeiboHelper.isWeiboValid()) {
    		final AlertDialog.Builder alert = CompatUtils.getCompatDialogBuilder(activity);
    		alert.setMessage("您需要登录新浪微博");
    		alert.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Only loginSuccess continues to the share screen; a failed login or the
                	// user-info callback does nothing, leaving the user on the current screen.
                	activity.loginWeibo(new BaseActivity.WeiboLoginResult() {
            			
            			@Override
            			public void loginSuccess() {
            				startWeiboShareActivity(mCurrentItem, activity);
            			}
            			
            			@Override
            			public void loginFail() {
            				
            			}

						@Override
						public void getUserInfoSuccess() {
							
						}
            		});
                }
            });
    		// A null listener makes the cancel button just close the dialog.
    		alert.setNegativeButton("取消", null);
    		alert.show();
		}else {
			startWeiboShareActivity(mCurrentItem, activity);
		}
	}
    
    private static void startWeiboShareActivity(Item mCurrentItem, BaseActivity activity) {
    	Intent i = new Intent(activity ,CommentPublishActivity.class);
		// Content is the item's share text after a leading " // ", so share content "Hello"
		// becomes " // Hello".
		i.putExtra("content", " // " + mCurrentItem.getShareContent());
		// Only the share variant attaches an image, built by ImageUtils.getListImagePath from the
		// item's first image path.
		i.putExtra("ImageUrl", ImageUtils.getListImagePath(mCurrentItem.getImagePath1()));
		i.putExtra("type", CommentPublishActivity.TYPE_SHARE);
		i.putExtra("SectionTypeInt", mCurrentItem.getOriginSectionTypeValue());
		i.putExtra("ItemId", mCurrentItem.getItemId());
		activity.startActivity(i);
		
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}
    
    // 评论到新浪微博，未登录时先登录
    public static void comment2Weibo(final Item mCurrentItem, final BaseActivity activity) {
    	// Same login gate as share2Weibo, but a successful login leads to the comment screen.
    	if (!WeiboHelper.isWeiboValid()) {
    		final AlertDialog.Builder alert = CompatUtils.getCompatDialogBuilder(activity);
    		alert.setMessage("您需要登录新浪微博");
    		alert.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                	activity.loginWeibo(new BaseActivity.WeiboLoginResult() {
            			
            			@Override
            			public void loginSuccess() {
            				startWeiboCommentActivity(mCurrentItem, activity);
            			}
            			
            			@Override
            			public void loginFail() {
            				
            			}

						@Override
						public void getUserInfoSuccess() {
							
						}
            		});
                }
            });
    		alert.setNegativeButton("取消", null);
    		alert.show();
		}else {
			startWeiboCommentActivity(mCurrentItem, activity);
		}
	}
    
    private static void startWeiboCommentActivity(Item mCurrentItem, BaseActivity activity) {
    	Intent i = new Intent(activity ,CommentPublishActivity.class);
		i.putExtra("content", " // " + mCurrentItem.getShareContent());
		// The comment variant sends TYPE_COMMENT and no ImageUrl extra; its other extras match the
		// share variant.
		i.putExtra("type", CommentPublishActivity.TYPE_COMMENT);
		i.putExtra("SectionTypeInt", mCurrentItem.getOriginSectionTypeValue());
		i.putExtra("ItemId", mCurrentItem.getItemId());
		activity.startActivity(i);
		
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}
}

/*
 * Compose screen that posts text to Weibo, with an image when one is cached, either as a share or
 * as a comment. The intent sets the mode and supplies a fixed suffix (the "content" extra), an
 * image address, and the section and item ids used for statistics. A text watcher keeps a
 * remaining-character count that weighs wide characters as two, and the send button checks it
 * before posting. Posts go through a StatusesAPI built from the stored access token; one shared
 * RequestListener dismisses the progress dialog and reports the outcome, and on success it leaves
 * the screen and records the share or comment.
 */
package com.allanor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.analytics.Analytics;
import com.allanor.analytics.UmengHelper;
import com.allanor.api.WeiboHelper;
import com.allanor.base.ImageCache;
import com.allanor.model.SectionType;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

public class CommentPublishActivity extends BaseActivity implements
		View.OnClickListener
{
	public static int TYPE_COMMENT = 1;
	public static int TYPE_SHARE = 2;
	private EditText mContentView;
	private TextView mWordNumberView;
	private int wordLimit = 140;
	/**
	 * The remaining count starts at 140 and only the text watcher recalculates it, so a send
	 * before any typing sees 140 and falls through to the empty-text check.
	 */
	private int wordNum = 140;
	private StatusesAPI mStatusesAPI;
	RequestListener listener;
	private Dialog progressDialog = null;
	private String mPrefixContent = "";
	private String mImageUrl;
	private int mType;
	private int mSectionTypeInt;
	private String mItemId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_comment);
		findViewById(R.id.btn_back).setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.banner_title);
		// A missing "type" extra means share; any value other than TYPE_SHARE is treated as a
		// comment.
		mType = getIntent().getIntExtra("type", TYPE_SHARE);
		mSectionTypeInt = getIntent().getIntExtra("SectionTypeInt",
				SectionType.toutiao.value);
		mItemId = getIntent().getStringExtra("ItemId");

		if (mType == TYPE_SHARE) {
			titleView.setText("分享到新浪微博");
		} else {
			titleView.setText("发表评论");
		}
		setLayout();

		mStatusesAPI = new StatusesAPI(WeiboHelper.readAccessToken(this));

		// The upload and update calls both use this one listener instance.
		listener = new RequestListener()
		{
			@Override
			public void onWeiboException(WeiboException arg0)
			{
				dismissDialog(progressDialog);
				displayMsg("发表失败");
			}

			@Override
			public void onComplete(String arg0)
			{
				// Leaves the screen before recording statistics, which use the section and item
				// ids read in onCreate.
				dismissDialog(progressDialog);
				displayMsg("发表成功");
				onBackPressed();
				if (mType == TYPE_SHARE) {
					Analytics.getInstance().addSharedItem(mSectionTypeInt,
							mItemId);
					UmengHelper.addSharedItem(mSectionTypeInt, mItemId);
				} else {
					Analytics.getInstance().addCommentItem(mSectionTypeInt,
							mItemId);
					UmengHelper.addCommentItem(mSectionTypeInt, mItemId);
				}
			}
		};
	}
	
	private void setLayout()
	{
		mContentView = (EditText) findViewById(R.id.tweet_edit_text);
		mWordNumberView = (TextView) findViewById(R.id.word_number);
		
		
		findViewById(R.id.btn_send).setOnClickListener(this);
		mContentView.addTextChangedListener(new ContentFieldWatcher());

		mPrefixContent = getIntent().getStringExtra("content");
		mImageUrl = getIntent().getStringExtra("ImageUrl");
		if (mPrefixContent == null)
		{
			mPrefixContent = "";
		}
		// Half the suffix's weighted length, plus 2, is taken off the 140 limit. Example: a suffix
		// of 20 CJK characters weighs 40, so 40 / 2 + 2 = 22 and wordLimit becomes 118.
		wordLimit = wordLimit - (getContentLength(mPrefixContent) / 2 + 2);
		String wordNumText = "您还可以输入" + wordLimit + "个字";
		SpannableStringBuilder style = new SpannableStringBuilder(wordNumText);
		// Index 6 is the end of the six-character lead text, and length - 2 leaves out the two
		// trailing characters, so only the number is coloured.
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.subscription_highlight_color)), 6,
				wordNumText.length() - 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mWordNumberView.setText(style);
	}

	/**
	 * 计算内容长度，非ASCII字符计为2
	 */
	private int getContentLength(CharSequence str)
	{
		int i = 0, num = 0;
		if (str != null)
		{
			for (; i < str.length(); i++)
			{
				// Any char above 0xFF, such as a CJK character, weighs 2, and chars from 0x00 to
				// 0xFF weigh 1, so "ab中" gives 4; a null sequence gives 0.
				if (String.valueOf(str.charAt(i)).matches("[^\\x00-\\xff]"))
				{
					num = num + 2;
				}
				else
				{
					num++;
				}
			}
		}
		return num;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finishActivity();
			break;
		case R.id.btn_send:
			// wordNum comes from the text watcher; a negative value means the weighted text has
			// passed the limit left after the suffix.
			if (wordNum<0)
			{
				Toast.makeText(getApplicationContext(), "输入的内容已经超出140个字，请精简后再发布！", Toast.LENGTH_SHORT).show();
			}
			else {
				sendMultiMessage();
			}
			
			break;
		}
	}

	private void sendMultiMessage()
	{
		String submitContent = mContentView.getText().toString();
		if (submitContent == null || submitContent.length() == 0)
		{
			Toast.makeText(this, "发表内容不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Cancelling only closes the dialog; the request keeps running and the listener still
		// fires.
		progressDialog = showCustomProgressDialog("发表中...",
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
					}
				});
		Bitmap bm = null;
		if (mImageUrl != null)
		{
			bm = ImageCache.getInstance().getBitmap(mImageUrl, false);
		}
		// Without a cached bitmap the post goes out as text only through update; otherwise upload
		// sends the bitmap with it.
		if (bm == null)
		{
			// The user's text comes first and the suffix is appended after it; both branches pass
			// "0.0" for the two remaining string arguments.
			mStatusesAPI.update(submitContent + mPrefixContent, "0.0", "0.0",
					listener);
		}
		else
		{
			mStatusesAPI.upload(submitContent + mPrefixContent, bm, "0.0",
					"0.0", listener);
		}
	}

	@Override
	public void onActivityFinish()
	{
		// Runs the slide animations used when this screen finishes.
		overridePendingTransition(R.anim.push_right_in_highspeed,
				R.anim.push_right_out_highspeed);
	}

	private class ContentFieldWatcher implements TextWatcher
	{
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			int num = getContentLength(s);
			// Remaining characters, in the same half-weight units as wordLimit. Example: with
			// wordLimit 118, 10 CJK characters weigh 20, so (236 - 20) / 2 = 108; 3 ASCII letters
			// give (236 - 3) / 2 = 116 after integer division.
			wordNum = (wordLimit * 2 - num) / 2;
			String content = "您还可以输入" + wordNum + "个字";
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.subscription_highlight_color)), 6,
					content.length() - 2,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mWordNumberView.setText(style);
		}

		public void afterTextChanged(Editable s)
		{
		}
	}

}

/*
 * Base for article screens. It starts ad loading on create and logs the back, comment and more
 * events. It also opens the comment flow and shows the more popup over a fading cover view.
 * Subclasses overriding onActivityFinish call super so the back event is still logged.
 */
package com.allanor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.allanor.R;
import com.allanor.base.ADManager;
import com.allanor.model.Item;
import com.allanor.util.IntentUtils;
import com.allanor.util.PopupWindowUtils;
import com.umeng.analytics.MobclickAgent;

public class ArticleBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ADManager.beginAddAD();
	}

	@Override
	public void onActivityFinish() {
		MobclickAgent.onEvent(this, "detail_back");
	}

	public void onAddCommentClick(Item currentItem) {
		MobclickAgent.onEvent(this, "detail_add_comment");
		IntentUtils.comment2Weibo(currentItem, this);
	}

	/**
	 * Needs a layout with cover_view and bottom_banner. The cover fades in over 500 ms while the
	 * popup shows; on dismiss the cover is hidden and a fade-out is started. Fill-after is off, so
	 * each animation leaves the view at its normal alpha.
	 */
	public void onMoreBtnClick(final Item currentItem) {
		MobclickAgent.onEvent(this, "detail_more");
		final View coverView = findViewById(R.id.cover_view);
		coverView.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0, 1); // 创建AlphaAnimation对象,参数为float
		// fromAlpha - 开始时的透明度
		// toAlpha - 结束时的透明度
		anim.setFillAfter(false);
		anim.setDuration(500);
		coverView.startAnimation(anim);
		
		PopupWindow popupWindow = PopupWindowUtils.showMorePopupWindow(this, findViewById(R.id.bottom_banner), currentItem);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				coverView.setVisibility(View.GONE);
				AlphaAnimation anim = new AlphaAnimation(1, 0); // 创建AlphaAnimation对象,参数为float
				// fromAlpha - 开始时的透明度
				// toAlpha - 结束时的透明度
				anim.setFillAfter(false);
				anim.setDuration(500);
				coverView.startAnimation(anim);
			}
		});
	}

}

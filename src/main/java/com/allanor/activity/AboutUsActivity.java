/*
 * Shows the about screen. It sets the banner title, shows the Weibo handle from a string resource
 * with an @ prefix, wires the banner back button and applies the themed background.
 */
package com.allanor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.util.ThemeSettingsHelper;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		
		((TextView) findViewById(R.id.top_banner_title)).setText("关于");
		TextView weiboText = (TextView) findViewById(R.id.about_weibo);
		weiboText.setText("@" + getString(R.string.about_weibo));
		setupTopBannerLeftButton(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ThemeSettingsHelper.getThemeSettingsHelper().setViewBackgroundDrawable(this, 
				R.id.about_us_layout, R.drawable.background);
	}

	/**
	 * Overrides the base back handling, so finishActivity and its onActivityFinish hook do not
	 * run. The slide-right transition is set right after finish() so it applies to this closing.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
	}

}

/*
 * Base for the home screen. onCreate runs the upgrade check, then builds a sliding menu attached
 * to the activity and fills its account menu container with a HomeMenuFragment. Back asks for exit
 * confirmation instead of closing. The menu offset is recomputed from the screen size on each
 * configuration change. An OK result from any request other than the detail page refreshes the
 * menu.
 */
package com.allanor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.allanor.R;
import com.allanor.fragments.HomeMenuFragment;
import com.allanor.upgrade.AppUpgrade;
import com.allanor.util.Constants;
import com.allanor.util.DeviceParameter;

import lib.kuaibao.widget.slidingmenu.SlidingMenu;

public abstract class HomeAbstractActivity extends BaseActivity implements
		View.OnClickListener {

	protected SlidingMenu sm;
	public final static int requestCode = 0x102;
	private HomeMenuFragment menuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUpgrade.checkUpgrade(this);	//升级

		sm = new SlidingMenu(this);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindScrollScale(0.0f);
		sm.setShadowDrawable(R.drawable.bg_slidingmenu_shalow);
		// The offset is 35 percent of the physical width; on a screen 1080 pixels wide that is
		// 378.
		sm.setBehindOffset((int) (0.35 * DeviceParameter.getPhysicalWidth(this)));
		sm.setFadeDegree(0.7f);
		sm.setTouchModeAbove(0);
		sm.attachToActivity(this, 0);
		// setMenu must come before the transaction below, because R.id.menu_account is in the menu
		// layout set here.
		sm.setMenu(R.layout.menu_account);

		if (menuFragment == null) {
			menuFragment = new HomeMenuFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_account, menuFragment).commit();
		}
	}

	public SlidingMenu getSlidingMenu() {
		return this.sm;
	}

	@Override
	public void onClick(View view) {

	}
	
	@Override
	public void onBackPressed(){
		exitConfirm();
	}
	
	public void refreshHome(){
		if(menuFragment!=null){
			menuFragment.updateUI();
		}
	}

	public void intoHome() {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (sm != null) {
			// Extra-large devices use 0.5 of the width in portrait and 0.7 of the height
			// otherwise; other devices use 0.35 and 0.45. Example: a phone 1080 pixels wide, in
			// portrait, gets 378.
			if(DeviceParameter.isDeviceXLarge()){
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					sm.setBehindOffset((int) (0.5 * DeviceParameter.getPhysicalWidth(this)));
				} else {
					sm.setBehindOffset((int) (0.7*DeviceParameter.getPhysicalHeight(this)));
				}
			}else{
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					sm.setBehindOffset((int) (0.35 * DeviceParameter.getPhysicalWidth(this)));
				} else {
					sm.setBehindOffset((int) (0.45*DeviceParameter.getPhysicalHeight(this)));
				}
			}
			
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// Results from the detail page are ignored, and so is any result code other than
			// RESULT_OK.
			if (requestCode != Constants.DETAILPAGE_REQUEST_CODE) { 
				refreshHome();
			}
		}
	}

	/**
	 * Returns the same field as getSlidingMenu; setSm swaps the menu that onConfigurationChanged
	 * resizes.
	 */
	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
}

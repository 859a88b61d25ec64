/*
 * Hosts the home screen: a ViewPager of section pages with a tab strip above it, a sliding menu
 * from the base class, and a hub that relays SectionData between fragments. Each time a page is
 * selected, its SectionType is written to the App-wide store under "CurrentSectionType", mirrored
 * in a field, and logged as an analytics event. Fragments register as SectionDataChangeObserver,
 * and any of them can call updateSectionDataChange to push data to all registered observers in
 * registration order.
 */
package com.allanor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import com.allanor.R;
import com.allanor.adapter.HomePagerAdapter;
import com.allanor.base.App;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.util.ViewUtils;
import com.allanor.widgets.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends HomeAbstractActivity implements
		View.OnClickListener, SectionDataChangeObservable {

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	/**
	 * Registered observers in insertion order; add does not check for duplicates, so an observer
	 * registered twice is notified twice per update.
	 */
	private List<SectionDataChangeObserver> observers = new ArrayList<SectionDataChangeObserver>(
			2);

	/**
	 * Changes only for the toutiao, caowen and tupian types; any other selected type leaves the
	 * previous value here while the App store holds the new one.
	 */
	private SectionType mCurrentSectionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_mobile);
		setLayout();
	}

	private void setLayout() {
		findViewById(R.id.left_button).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		final HomePagerAdapter adapter = new HomePagerAdapter(
				getSupportFragmentManager());

		pager.setAdapter(adapter);

		// Converts 4dp to pixels for the gap between pages; on a density-2.0 screen this gives 8
		// px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorColorResource(R.color.tab_indicator_color);
		tabs.setIndicatorHeight(getResources().getDimensionPixelSize(
				R.dimen.tab_indicator_height));
		tabs.setUnderlineHeight(0);
		tabs.setDividerPadding(0);
		tabs.setTabPaddingLeftRight(ViewUtils.dip2px(this, 10));
		// Called after the adapter is set on the pager, so the strip is linked to a pager that
		// already has pages.
		tabs.setViewPager(pager);

		// The page listener reacts only to selection changes, so the starting section is seeded
		// here with toutiao, in both the App store and the field.
		App.getInstance().put("CurrentSectionType", SectionType.toutiao);
		mCurrentSectionType = SectionType.toutiao;
		MobclickAgent.onEvent(this, "toutiao");

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				SectionType sectionType = adapter.getSectionType(position);
				// Every selected type goes into the App store; only the three branches below also
				// update the field and send an analytics event.
				App.getInstance().put("CurrentSectionType", sectionType);
				
				if(sectionType == SectionType.toutiao) {
					mCurrentSectionType = SectionType.toutiao;
					MobclickAgent.onEvent(HomeActivity.this, "toutiao");
				} else if(sectionType == SectionType.caowen) {
					mCurrentSectionType = SectionType.caowen;
					MobclickAgent.onEvent(HomeActivity.this, "caowen");
				} else if(sectionType == SectionType.tupian) {
					mCurrentSectionType = SectionType.tupian;
					MobclickAgent.onEvent(HomeActivity.this, "tupian");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	/**
	 * Closes the sliding menu 50 ms later via a Handler bound to the calling thread's Looper, so
	 * it must be called from a thread with a Looper, such as the UI thread.
	 */
	public void intoHome() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	}

	@Override
	public void onBackPressed() {
		// 首先退出菜单栏.
		if (sm.isMenuShowing()) {
			sm.showContent(true);
		} else {
			exitConfirm();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			getSlidingMenu().showMenu(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware Menu key opens the sliding menu; the event still passes to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			sm.showMenu(true);
		}

		return super.onKeyUp(keyCode, event);
	}

	/*-------------------------Interface methods ------------------------*/
	
	@Override
	public void registerSectionDataChangeObsever(
			SectionDataChangeObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unRegisterSectionDataChangeObsever(
			SectionDataChangeObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void updateSectionDataChange(SectionData sectionData) {
		// Observers must not register or unregister from inside updateSectionData, since the
		// ArrayList iterator would throw ConcurrentModificationException.
		for (SectionDataChangeObserver observer : observers) {
			observer.updateSectionData(sectionData);
		}
	}
	/**
	 * get current section type
	 */
	public SectionType getCurrentSectionType(){
		return mCurrentSectionType;
	}
}

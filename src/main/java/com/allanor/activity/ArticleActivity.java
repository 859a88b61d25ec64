/*
 * Shows a section's articles as swipeable pages, starting from the section data and position
 * stored in the App object. Each page that becomes current is marked read, recorded by both
 * analytics helpers and used to update the comment-count button. Every touch first passes through
 * ArticleTouchListener, which only shows a hint on swipes past either end. Closing saves the
 * section data off the main thread.
 */
package com.allanor.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.adapter.ArticlePagerAdapter;
import com.allanor.analytics.Analytics;
import com.allanor.analytics.UmengHelper;
import com.allanor.base.App;
import com.allanor.base.BgThread;
import com.allanor.base.FileCache;
import com.allanor.fragments.ArticleFragment;
import com.allanor.model.Item;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class ArticleActivity extends ArticleBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	SectionType mSectionType;

	/**
	 * Item on the page now shown. It is set in onCreate and replaced in onPageSelected, then used
	 * by the post, more and analytics calls.
	 */
	Item mCurrentItem;
	private int mCurrentPosition = 0;
	private TextView mCommentTextBtn;

	/**
	 * 翻页视图ViewPager
	 */
	private ViewPager mViewPager;
	/**
	 * 数据适配器
	 */
	private ArticlePagerAdapter mPagerAdapter;
	/**
	 * Section data
	 */
	private SectionData mSectionData;
	
	/**
	 * Created with the activity so the swipe start coordinates survive between the separate DOWN
	 * and UP events.
	 */
	private ArticleTouchListener mArticleTouchListener = new ArticleTouchListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);

		// With no stored section data the activity closes at once and every other field stays
		// null, which is why onActivityFinish checks mSectionData.
		mSectionData = (SectionData) App.getInstance().get("CurrentSectionData");
		if (mSectionData == null) {
			finish();
		} else {
			// get position
			mCurrentPosition = (Integer) App.getInstance().get(App.KEY_CURRENT_POSITION);
			mSectionType = mSectionData.getSectionType();
			// The starting page is marked read and recorded here, the way onPageSelected does for
			// later pages.
			mCurrentItem = mSectionData.getItem(mCurrentPosition);
			mCurrentItem.setRead(true);
			Analytics.getInstance().addViewedItem(mSectionType, mCurrentItem.getItemId());
			UmengHelper.addViewedItem(mSectionType, mCurrentItem.getItemId());
			
			mCommentTextBtn = (TextView) findViewById(R.id.comment_text);
			
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mPagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), mSectionType, mSectionData);
			
			mViewPager.setAdapter(mPagerAdapter);
			int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			mViewPager.setPageMargin(pageMargin);
			mViewPager.setOnPageChangeListener(this);
			// ViewPager ignores setCurrentItem without an adapter, so this must follow setAdapter.
			mViewPager.setCurrentItem(mCurrentPosition);
			
			setCommentIcon();
			
			mCommentTextBtn.setOnClickListener(this);
			findViewById(R.id.btn_post).setOnClickListener(this);
			findViewById(R.id.btn_more).setOnClickListener(this);
			findViewById(R.id.btn_back).setOnClickListener(this);
		}
	}

	/**
	 * Counts above 10000 are shown in units of ten thousand with one decimal and a W suffix, e.g.
	 * 12345 gives 1.2345, shown as "1.2W"; other counts show as plain digits. Text size shrinks
	 * with length: 3 or more characters 20, 2 characters 21, 1 character 22, so 10000 itself shows
	 * "10000" at 20. Zero or negative counts clear the text and use the plain comment background.
	 */
	private void setCommentIcon() {
		if (mCurrentItem.getCommentNum() > 0) {
			int commentNum = mCurrentItem.getCommentNum();
			String numDisplay = null;
			if (commentNum > 10000) {
				DecimalFormat decimalFormat = new DecimalFormat("##0.0W");
				numDisplay = decimalFormat.format(commentNum / 10000.0f);
			} else {
				numDisplay = commentNum + "";
			}
			if (numDisplay.length() >= 3) {
				mCommentTextBtn.setTextSize(20);
			}else if (numDisplay.length() >= 2) {
				mCommentTextBtn.setTextSize(21);
			} else {
				mCommentTextBtn.setTextSize(22);
			}
			mCommentTextBtn.setText(numDisplay);
			mCommentTextBtn.setBackgroundResource(R.drawable.btn_comment_num);
		} else {
			mCommentTextBtn.setText("");
			mCommentTextBtn.setBackgroundResource(R.drawable.btn_comment);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the swipe detector before normal dispatch; its result is ignored, so
		// the pager still gets the event.
		mArticleTouchListener.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	

	@Override
	public void onActivityFinish() {
		super.onActivityFinish();
		App.getInstance().remove("CurrentItem");
		App.getInstance().remove("CurrentItemId");
		finish();
		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
		// Save current section data
		if (mSectionData != null) {
			new BgThread() {
				@Override
				public void doTask() {
					FileCache.saveSectionData(mSectionData, App.getInstance());
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		case R.id.btn_post:
			onAddCommentClick(mCurrentItem);
			break;
		case R.id.comment_text:
			if (mViewPager != null) {
				int currentItem = mViewPager.getCurrentItem();
				// Whatever instantiateItem returns for the current index is cast to
				// ArticleFragment and asked to switch its UI, so every page must be an
				// ArticleFragment.
				ArticleFragment articleFragment = (ArticleFragment) mPagerAdapter.instantiateItem(mViewPager,
						currentItem);
				articleFragment.switchUI();
			}
			MobclickAgent.onEvent(this, "detail_comment");
			break;
		case R.id.btn_more:
			onMoreBtnClick(mCurrentItem);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int currentPos) {
		mCurrentPosition = currentPos;
		// The pages' own list: a home refresh may add items to the section meanwhile.
		mCurrentItem = mPagerAdapter.getArticle(mCurrentPosition);
		mCurrentItem.setRead(true);
		Analytics.getInstance().addViewedItem(mSectionType, mCurrentItem.getItemId());
		UmengHelper.addViewedItem(mSectionType, mCurrentItem.getItemId());
		setCommentIcon();
	}
	
	/**
	 * 向左滑动<br/>
	 */
	public void swipeLeft() {
		// Only a hint; the pager handles page changes itself, and this just tells the user the
		// swipe went past the last page.
		if (mCurrentPosition == mPagerAdapter.getCount() - 1) {
			displayMsg("已经到最后一篇，返回查看更多");
		}
	}

	private void swipeRight() {
		if (mCurrentPosition == 0) {
			displayMsg("已经到第一篇，返回查看更多");
		}
	}
	
	/**
	 * Treats a gesture as a swipe when horizontal travel between DOWN and UP, in raw screen
	 * coordinates, exceeds the pixel value of 70 dp and is over 1.5 times the vertical travel.
	 * Taking 140 px for 70 dp: DOWN at (300,500), UP at (500,600) gives spaceX 200 and spaceY 100;
	 * 200 > 140 and 200 > 150, so swipeRight runs.
	 */
	public class ArticleTouchListener {
		
		private float startX;
		private float startY;
		
		public boolean onTouch(MotionEvent event) {
			//计算手指按下的位置
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = event.getRawX();
				startY = event.getRawY();
			}
			
			//计算手指松开时的位置
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float endX = event.getRawX();
				float endY = event.getRawY();
				float spaceX = endX - startX;
				float spaceY = endY - startY;
				
				//水平方向上的移动要大于70dp同时水平上的移动距离要比垂直方向上的移动距离要大1.5倍
				if (spaceX > ViewUtils.dip2px(ArticleActivity.this, 70)
						&& Math.abs(spaceX) > (Math.abs(spaceY) * 1.5)) {
					swipeRight();
				}
				if (spaceX < -ViewUtils.dip2px(ArticleActivity.this, 70)
						&& Math.abs(spaceX) > (Math.abs(spaceY) * 1.5)) {
					swipeLeft();
				}
			}
			return false;
		}
	}
}

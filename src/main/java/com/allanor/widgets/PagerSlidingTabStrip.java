/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager needs the pager's adapter already
 * set; it builds one tab per page and registers mPageListener. That listener stores the page and
 * offset, scrolls the strip, redraws it and forwards each event to the optional delegate. onDraw
 * paints a bottom line, dividers between tabs and an indicator interpolated between the current
 * and next tab. The styling setters only change fields and redraw, except the tab padding setter,
 * which also updates existing tabs.
 */
package com.allanor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 绑定的横向标签条: 每页一个标签 (适配器实现 IconTabProvider 时显示图标,
 * 否则显示页标题), 点标签翻到该页, 指示条随翻页移动, 当前页的标签处于 selected 状态.
 * 标签少时平分宽度, 多时可横向滚动.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** 由适配器实现, 标签显示图标. */
	public interface IconTabProvider {
		/**
		 * The returned id is passed to setImageResource for that page's tab.
		 */
		int getPageIconResId(int position);
	}

	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint();

	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;

	// 翻页过程中的当前页与偏移, 指示条据此绘制
	private int mCurrentPosition;
	private float mCurrentPositionOffset;

	private int mIndicatorColor = 0xFF666666;
	private int mLineColor = 0x1A000000; // 底线与分隔线
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private int mTabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With fill viewport and weight-1 tabs, a short row stretches to equal widths. A long row
		// keeps its content width and scrolls.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// A ScrollView skips onDraw by default; this turns it on so the lines get painted.
		setWillNotDraw(false);

		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		float density = getResources().getDisplayMetrics().density;
		// dp are converted by truncation: at density 1.5, 3 dp gives 4 px.
		mIndicatorHeight = (int) (3 * density);
		mUnderlineHeight = (int) (1 * density);
		mDividerPadding = (int) (12 * density);
		mTabPadding = (int) (12 * density);
	}

	/** 按 pager 的适配器建立标签, 并跟随 pager 的翻页. */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(mPageListener);

		// Clears the old tabs so that rebinding does not duplicate them.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			if (adapter instanceof IconTabProvider) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
				tab = icon;
			} else {
				TextView text = new TextView(getContext());
				text.setText(adapter.getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				text.setSingleLine();
				tab = text;
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			// Equal weights share the width when the tabs fit.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		// The indicator starts on the pager's current page with no offset.
		mCurrentPosition = pager.getCurrentItem();
		mCurrentPositionOffset = 0;
		selectTab(mCurrentPosition);
		invalidate();
	}

	/** pager 的翻页事件会转给它. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public void setIndicatorColorResource(int resId) {
		mIndicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		mIndicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		mUnderlineHeight = underlineHeightPx;
		invalidate();
	}

	/** 标签间分隔线上下留出的空白. */
	public void setDividerPadding(int dividerPaddingPx) {
		mDividerPadding = dividerPaddingPx;
		invalidate();
	}

	public void setTabPaddingLeftRight(int paddingPx) {
		mTabPadding = paddingPx;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			mTabsContainer.getChildAt(i).setPadding(paddingPx, 0, paddingPx, 0);
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			mTabsContainer.getChildAt(i).setSelected(i == position);
		}
	}

	/** 让翻页中的标签居中显示. */
	private void scrollToTab(int position, float offset) {
		View tab = mTabsContainer.getChildAt(position);
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		// Centres the point in view. E.g. a tab at left 300 and width 100, with offset 0.5 in a
		// 400-wide strip, gives x 350 and a scroll of 200.
		scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		// No tabs means nothing to draw; getChildAt below would also return null.
		if (count == 0) {
			return;
		}
		int height = getHeight();

		mPaint.setColor(mLineColor);
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
		for (int i = 0; i < count - 1; i++) {
			int x = mTabsContainer.getChildAt(i).getRight();
			// Dividers are 1 px wide and sit at each tab's right edge, except after the last tab.
			canvas.drawRect(x, mDividerPadding, x + 1, height - mDividerPadding, mPaint);
		}

		// 指示条在当前标签与下一标签之间按翻页偏移插值
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// E.g. current tab 0..100, next tab 100..250 and offset 0.4 give 40..160. The last tab has
		// no next one, so its offset is ignored.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left += mCurrentPositionOffset * (next.getLeft() - left);
			right += mCurrentPositionOffset * (next.getRight() - right);
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
	}

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called repeatedly during a swipe: position is the left page and positionOffset runs
			// from 0 to 1 toward the next page.
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			scrollToTab(position, positionOffset);
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The selected state follows onPageSelected, not the scroll offset.
			selectTab(position);
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	};
}

/*
 * Stand-in for the maker's sliding menu widget (lib.kuaibao.widget.slidingmenu): takes over the
 * activity's window content and slides it right, leaving the behind offset of it in view, to show
 * a menu laid out behind it.
 */
package lib.kuaibao.widget.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private static final int DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final View mShadow;
	private final int mTouchSlop;
	/** Width of the left edge that a drag may start from in touch mode 0. */
	private final int mMargin;
	private int mOffset;
	private float mScrollScale;
	private float mFade;
	private int mTouchMode;
	private boolean mShowing;
	private float mDownX;
	private boolean mCanOpen;
	private boolean mClosing;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		mAbove = new FrameLayout(context);
		mShadow = new View(context);
		addView(mBehind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mAbove, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mShadow, 0, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Moves the window's content (the decor view's child) into this menu and puts this in its
	 * place, so later setContentView calls still fill it. Only slideStyle 0, the whole window, is
	 * used.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is never read, so 1 (the library's SLIDING_CONTENT, which moves only the
		// content view under the action bar) still moves the whole window here.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		mAbove.addView(content);
		// The window background goes with the content so that it hides the menu.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		decor.addView(this);
	}

	/** Inflates the menu layout behind the content. */
	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public void setShadowWidthRes(int resId) {
		mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mShadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	/** How far the menu moves with the content: 0 keeps it still, 1 moves it along fully. */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
	}

	/** Width of the content left in view when the menu shows; the menu fills the rest. */
	public void setBehindOffset(int offset) {
		mOffset = offset;
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
		mBehind.requestLayout();
		slide(false);
	}

	/** How dark the menu starts when it begins to show, 0 to 1. */
	public void setFadeDegree(float degree) {
		mFade = degree;
	}

	/** Where a drag opens the menu: 0 from the left edge, 1 anywhere, others nowhere. */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu(boolean animate) {
		mShowing = true;
		slide(animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mShowing = false;
		slide(animate);
	}

	private void slide(boolean animate) {
		float open = getWidth() - mOffset;
		float x = mShowing ? open : 0;
		float behindX = mShowing ? 0 : -open * mScrollScale;
		float alpha = mShowing ? 1 : 1 - mFade;
		Runnable hide = new Runnable() {
			public void run() {
				if (!mShowing) {
					mBehind.setVisibility(INVISIBLE);
				}
			}
		};
		if (mShowing) {
			mBehind.setVisibility(VISIBLE);
		}
		if (animate) {
			mAbove.animate().translationX(x).setDuration(DURATION);
			mShadow.animate().translationX(x - mShadow.getLayoutParams().width).setDuration(DURATION);
			mBehind.animate().translationX(behindX).alpha(alpha).setDuration(DURATION).withEndAction(hide);
		} else {
			mAbove.setTranslationX(x);
			mShadow.setTranslationX(x - mShadow.getLayoutParams().width);
			mBehind.setTranslationX(behindX);
			mBehind.setAlpha(alpha);
			hide.run();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		slide(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			// With the menu open, a touch on the content closes the menu.
			mClosing = mShowing && mDownX >= mAbove.getTranslationX();
			mCanOpen = !mShowing && (mTouchMode == 1 || (mTouchMode == 0 && mDownX < mMargin));
			return mClosing;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mCanOpen && ev.getX() - mDownX > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The content does not follow the finger during a drag; it stays put and slides fully open
		// or shut on release, where the library drags it along and settles it by how far and how
		// fast it was moved.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (mClosing) {
				showContent(true);
			} else if (mCanOpen && ev.getX() - mDownX > mTouchSlop) {
				showMenu(true);
			}
		}
		return mClosing || mCanOpen;
	}
}

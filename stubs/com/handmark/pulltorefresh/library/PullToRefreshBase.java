/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase, in the form this app calls: a
 * refresh header above a refreshable view, shown by a pull from the top or by pullRefreshViewDown,
 * hidden by onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** setMode 的值: 从顶部下拉刷新 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;

	public interface OnRefreshListener {
		/**
		 * @param isAuto true when the code started the refresh, false for a pull by the user
		 */
		void onRefresh(boolean isAuto);
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	/** Header height, and how far (after halving) a pull must go to refresh. */
	private final int mHeaderHeight;
	private OnRefreshListener mListener;
	private boolean mEnabled = true;
	private int mMode = MODE_PULL_DOWN_TO_REFRESH;
	/** Mode of the refresh under way or last made; 0 before any. */
	private int mRefreshMode;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (56 * getResources().getDisplayMetrics().density);
		// The header is a single centred line of text, where the library's header also shows an
		// arrow that turns at the release point and a progress image while refreshing.
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(GONE);
		addView(mHeader, LayoutParams.MATCH_PARENT, mHeaderHeight);
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context);

	/** True when the view shows its top, so a pull down may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Whether the refresh under way (or the last one) came from the top. */
	public boolean hasPullFromTop() {
		return mRefreshMode == MODE_PULL_DOWN_TO_REFRESH;
	}

	/** Shows the header as refreshing and calls the listener, unless a refresh is under way. */
	public void pullRefreshViewDown(boolean isAuto) {
		if (!mRefreshing) {
			mRefreshing = true;
			mRefreshMode = MODE_PULL_DOWN_TO_REFRESH;
			showHeader(mHeaderHeight, "正在刷新...");
			if (mListener != null) {
				mListener.onRefresh(isAuto);
			}
		}
	}

	public void onRefreshComplete() {
		// The header disappears at once, where the library scrolls it back up smoothly before the
		// list shows alone again.
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	private void showHeader(int height, String text) {
		mHeader.getLayoutParams().height = height;
		mHeader.setText(text);
		mHeader.setVisibility(VISIBLE);
		mHeader.requestLayout();
	}

	private boolean canPull() {
		return mEnabled && !mRefreshing && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return ev.getY() - mDownY > mTouchSlop && isReadyForPull();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		// Half the finger's travel, so the header follows with some resistance.
		int pull = (int) Math.max(0, (ev.getY() - mDownY) / 2);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			showHeader(pull, pull >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			if (pull >= mHeaderHeight) {
				pullRefreshViewDown(false);
				break;
			}
			// fall through: too short a pull
		case MotionEvent.ACTION_CANCEL:
			mHeader.setVisibility(GONE);
			break;
		}
		return true;
	}
}

/*
 * Shows one page from a three-view window and turns a horizontal drag into an animated page flip
 * performed by FlipPageView. A drag past the slop is intercepted; onTouchEvent then picks a
 * direction, swaps the displayed child for the flip view loaded with the current and target pages,
 * and passes it move and up events. When the flip view reports the end of its animation, the
 * target page becomes the only child and the FlipFinishListener is told; if the flip is cancelled,
 * the middle page is restored. setChilds must be called before the first measure, because
 * onMeasure reads the view array.
 */
package com.allanor.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class FlipPageGroup extends ViewGroup {

    /**
     * Twice the system touch slop; a horizontal drag must pass this before it is intercepted or
     * given a direction.
     */
    private int mPagingSlop;

    /**
     * X of the last ACTION_DOWN seen in onInterceptTouchEvent; both the intercept test and
     * calcFlipDir measure from it.
     */
    private int mStartMotionX;

    private FlipPageView.PageFlipingListener mFlipingListener;

    private FlipFinishListener mFlipFinishListener;


    /**
     * onFlipFinished receives the negated flip direction, onFlipToFirst fires when a rightward
     * flip is refused on the first page, and onFlipToEnd fires when a flip is cancelled on the end
     * page.
     */
    public interface FlipFinishListener {
        void onFlipFinished(int flipDir);

        void onFlipToFirst();

        void onFlipToEnd();
    }

    /**
     * 当前显示的View
     */
    private View mCurrentView;

    /**
     * 显示的Activity视图
     */
    private View[] mActivityViews;

    /**
     * 翻页效果在这里实现
     */
    private FlipPageView mFlipView;

    /**
     * 翻页的方向， 1向右， -1向左
     */
    private int mFlipDir = FlipPageView.FLIP_NONE;

    /**
     * 是否正在左右翻
     */
    private boolean mIsFliping = false;

    /**
     * Match-parent params used only to build the child measure specs in onLayout; they are not
     * passed to addView.
     */
    private LayoutParams lp;
    public FlipPageGroup(Context context) {
        super(context);

        mFlipingListener = new FlipPageView.PageFlipingListener() {
            @Override
            public void onPageFlipingStart() {

            }

            @Override
            public void onPageFlipingEnd() {
                // 动画结束时，重新置换移动的View
                removeAllViews();
                // With directions 1 and -1, index -dir + 1 maps FLIP_RIGHT to views[0] and
                // FLIP_LEFT to views[2], the page being flipped toward.
                mCurrentView = mActivityViews[-mFlipDir + 1];
                addView(mCurrentView);

                //通知结束翻页
                if(mFlipFinishListener != null) {
                    mFlipFinishListener.onFlipFinished(-mFlipDir);
                }

                // Clearing both fields lets the next drag choose a direction again in
                // onTouchEvent.
                mIsFliping = false;
                mFlipDir = FlipPageView.FLIP_NONE;
            }

            @Override
            public void onPageFlipingBack() {
                // 取消翻页，则重新显示原来的View
                removeAllViews();
                mCurrentView = mActivityViews[1];
                addView(mCurrentView);
                // The end flag is consumed here, so one cancelled flip on the end page reports
                // onFlipToEnd once.
                if(mFlipView.mIsEndView){
                    mFlipView.mIsEndView = false;
                    if(mFlipFinishListener != null){
                        mFlipFinishListener.onFlipToEnd();
                    }
                }

                mIsFliping = false;
                mFlipDir = FlipPageView.FLIP_NONE;
            }
        };

        mFlipView = new FlipPageView(context);
        mFlipView.setOnPageFlipingListener(mFlipingListener);    // 翻页效果监听


        ViewConfiguration conf = ViewConfiguration.get(context);
        mPagingSlop = conf.getScaledTouchSlop() * 2;

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        // onMeasure measures the child only for UNSPECIFIED specs, so in the usual exact case the
        // child gets its size here and is placed at the origin, filling the group.
        if(mCurrentView != null) {
            View v = mCurrentView;
            int childWidthSpec = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0, lp.width);
            int childHeightSpec = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, lp.height);
            v.measure(childWidthSpec, childHeightSpec);

            right = right + v.getMeasuredWidth();
            bottom = bottom + v.getMeasuredHeight();

            v.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        if(mActivityViews.length > 0) {

            // With an UNSPECIFIED dimension the group takes the current child's size; otherwise it
            // keeps the size the parent gave.
            if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {

                View v = mCurrentView;
                measureChild(v, widthMeasureSpec, heightMeasureSpec);

                width = v.getMeasuredWidth();
                height = v.getMeasuredHeight();
            }

            if (widthMode == MeasureSpec.UNSPECIFIED) {
                widthSize = width;
            }

            if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightSize = height;
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int)ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartMotionX = x;

                // The flip view gets the down position here, since onTouchEvent handles only move,
                // up and cancel.
                mFlipView.onActionDown(ev);

                break;

            case MotionEvent.ACTION_MOVE:
                final int xDiff = Math.abs(x - mStartMotionX);
                if (xDiff > mPagingSlop) {
                    mIsFliping = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsFliping = false;
                break;
        }

        // Returning true once the slop is passed takes the rest of the gesture from the child and
        // sends it to onTouchEvent.
        return mIsFliping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int x = (int)event.getX();

        switch (action) {
            case MotionEvent.ACTION_MOVE:

                // Moves are ignored while the flip view animates on its own, and while mIsTouchUp
                // is false, which this class sets after a refused first-page flip until the next
                // up.
                if(mFlipView.mIsTouchUp && !mFlipView.mIsAutoFlipping) {

                    if(mFlipDir == FlipPageView.FLIP_NONE) {

                        // 当前没有进入翻页状态，则计算翻页方向，决定翻页
                        mFlipDir = calcFlipDir(x);
                        if(mFlipDir != FlipPageView.FLIP_NONE){

                            // On the first page a rightward drag is refused: the direction is
                            // reset, the first-page flag is consumed, and further moves are
                            // blocked until the finger lifts.
                            if(mFlipView.mIsFirstView && mFlipDir == FlipPageView.FLIP_RIGHT){
                                mFlipDir = FlipPageView.FLIP_NONE;
                                mFlipView.mIsFirstView = false;
                                mFlipView.mIsTouchUp = false;
                                if(mFlipFinishListener != null){
                                    mFlipFinishListener.onFlipToFirst();
                                }
                            } else {

                                // A flip from the first page clears the flag, so notifyOnFirst
                                // must set it again for the next refusal.
                                mFlipView.mIsFirstView = false;

                                addFlipView(mFlipDir);
                            }
                        }
                    }

                    // Moves reach the flip view only when none of its own init or reset flags is
                    // set; resetViews sets the reset flag.
                    if (mFlipDir != FlipPageView.FLIP_NONE
                            && !mFlipView.mIsNeedInit
                            && !mFlipView.mIsNeedReset) {
                        mFlipView.onActionMove(event, mFlipDir);
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                mFlipView.mIsTouchUp = true;
                // An up with no direction chosen, such as a short drag within the slop, is not
                // forwarded and causes no flip.
                if(mFlipDir != FlipPageView.FLIP_NONE) {
                    mFlipView.onActionUp(event);
                }

                break;
        }

        // Always consuming keeps the rest of the gesture coming to this method.
        return true;
    }

    /**
     * 加入翻页效果的Flip View
     * @param flipDir 翻页方向, 1 向右, -1 向左
     */
    private void addFlipView(int flipDir) {
        removeAllViews();

        // The flip view gets the current middle page and the target page, picked by the same -dir
        // + 1 index used when the flip ends.
        mFlipView.setContents(mActivityViews[1], mActivityViews[-mFlipDir + 1]);

        mCurrentView = mFlipView;

        addView(mCurrentView);
    }

    /**
     * 计算翻页方向
     * @param x 当前的横坐标
     * @return 1向右， -1向左， 0不翻页
     */
    private int calcFlipDir(int x) {
        int flipDir = FlipPageView.FLIP_NONE;

        // With a slop of 32 and a down at x 100, x 140 gives FLIP_RIGHT, x 60 gives FLIP_LEFT, and
        // x 120 gives FLIP_NONE.
        if ((x - mStartMotionX) > mPagingSlop) {  //向右翻页
            flipDir = FlipPageView.FLIP_RIGHT;
        } else if ((x - mStartMotionX) < -mPagingSlop) {  //向左翻页
            flipDir = FlipPageView.FLIP_LEFT;
        }
        return flipDir;
    }

    /**
     * 设置需要显示和翻页的Views
     * @param views 等于3时，显示View为views[1]， 如果往左翻，显示View为View[2]，往右翻，显示View为View[0]
     */
    public void setChilds(View[] views) {

        // Expects at least three views, with the shown page at index 1; the array reference is
        // stored and read again at each flip.
        mActivityViews = views;

        mCurrentView = mActivityViews[1];
        addView(mCurrentView);

        requestLayout();
        invalidate();
    }

    public void changeViews(View[] views) {

        // Replaces the array for later flips without touching the displayed child; unlike
        // setChilds it neither adds a view nor asks for layout.
        mActivityViews = views;
    }

    public void resetViews(View[] views) {
        // Setting the reset flag before cancelling keeps onTouchEvent from passing moves to the
        // flip view while its flip is cancelled.
        mFlipView.mIsNeedReset = true;

        mFlipView.cancelFlip();

        removeAllViews();
        setChilds(views);
    }

    /**
     * 设置结束回调的接口
     */
    public void setFlipFinishListener(FlipFinishListener flipFinishListener) {
        mFlipFinishListener = flipFinishListener;
    }

    /**
     * These flags take effect on later gestures: the first-page flag blocks a rightward flip, and
     * the end flag makes a cancelled flip call onFlipToEnd.
     */
    public void notifyOnFirst(){
        mFlipView.mIsFirstView = true;
    }
    public void notifyOnEnd(){
        mFlipView.mIsEndView = true;
    }

    public void notifyNotOnEnd(){
        mFlipView.mIsEndView = false;
    }
}

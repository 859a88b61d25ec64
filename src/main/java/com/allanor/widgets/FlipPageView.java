/*
 * Renders a two-half page-turn animation between snapshot bitmaps of a current view and a next
 * view, driven by touch events that a host forwards through onActionDown, onActionMove and
 * onActionUp along with a flip direction. Dragging turns the horizontal offset into a rotation
 * angle, mRoteDegree, which runs from 0 to 40 for right flips and from 0 to -40 for left flips.
 * onDraw paints the still half, then the turning half through a Camera Y rotation and a horizontal
 * squeeze. Once a direction is decided, Runnables posted to one Handler step the angle along an
 * ease curve until it is close to its goal, then reset state and notify the listener. Bitmaps,
 * paints and the camera are built lazily inside the first onDraw, so content set earlier is
 * snapshotted there.
 */
package com.allanor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.allanor.base.DeviceTypes;
import com.allanor.util.DeviceParameter;
import com.allanor.util.XGLog;

/**
 * Holds all gesture and animation state in fields that onDraw reads. Touch callbacks and the
 * Handler Runnables run on the thread that constructed the view, so they share this state without
 * locks.
 */
public class FlipPageView extends View {
	/**
	 * A full flip spans 40 degrees. At 20, the halfway point, the turning half is squeezed to zero
	 * width and drawing switches from the old page's half to the new page's half.
	 */
	private final static float HALF_DEGREE = 20;
	private final static float TOTAL_DEGREE = 40;
	
	// 当用户移动时,通过偏移来计算需要背景图片拉伸或压缩的比例
	private float mMoveDegreeUnit;
	
	// 当前的旋转角度
	private float mRoteDegree;
	
	// 翻页的方向
	public static final int FLIP_NONE = 0;
	public static final int FLIP_LEFT = -1;
	public static final int FLIP_RIGHT = 1;
	
	private int[] mLocation = new int[2];//获取该控件在屏幕坐标的位置
	
	private Camera mCamera;//定义Camera
	private Matrix mRotMatrix;//创建一个Matrix成员
	private Matrix mOriginMatrix;
	
	// 记录当前控件的宽度和高度
	private int mWidth;
	private int mHeight;
	
	// 当前View的中线
	private int mMiddle;
	
	// 当前最新的x
	private float mLastMotionX;
	// 第一次按下的x
	private float mBeginX;
	// 第一次按下的y
	private float mBeginY;
	
	private Bitmap mCurBitmap = null;//当前的Bitmap
	private Bitmap mNextBitmap = null;//下一视图的Bitmap
	private Bitmap mShadeBitmap = null;//阴影的Bitmap
	
	/**
	 * In degrees: forward and back animations stop once no more than this remains, and the end
	 * bounce stops once it is this close to zero.
	 */
	private float mMiniAutoFlipStep = 2; // 当移动到一定步数时,则自动完成剩下的翻转动作.
	
	private Paint mPaint;//画笔
	private Paint mShadePaint;//阴影画笔
	
	private Canvas mCanvas;//背景画布

	private View mCurView = null;//当前View
	private View mNextView = null;//下一个View
	
	private Handler mHandler = new Handler();
	
	/**
	 * Length of the ease curve in animation-time units. The constructor sets it per device type,
	 * and values above 150 also turn on the shade overlays.
	 */
	private float mTotalFlipTime = 100; // 翻页所需的时间
	/**
	 * Each forward or back frame adds this to mFlipTime and reposts itself after this many
	 * milliseconds.
	 */
	private long mFlipTimeUnit = 20;    // 每次翻页的单位时间
	
	/**
	 * Direction of the most recent drag step larger than one pixel; on release it tells whether
	 * the finger reversed.
	 */
	private int mLatelyFlipDir = FLIP_NONE;     // 最近一次的翻页方向
	private int mFlipDir = FLIP_NONE;           // 当前的翻页方向
	private int mAutoFlipDir = FLIP_NONE;       // 自动翻页的方向;
	
	/**
	 * Public flags for the host: mIsNeedInit and mIsNeedReset make the next onDraw rebuild the
	 * bitmaps, and mIsEndView makes left flips bounce or fall back instead of completing.
	 */
	public boolean mIsNeedInit = true;
	public boolean mIsNeedReset = false;
	public boolean mIsTouchUp = true;           // 标记是否抬手了
	public boolean mIsAutoFlipping = false;     // 标记是否正在自动翻页
	public boolean mIsEndView = false;			// 标记是不是最后一个View
	public boolean mIsFirstView = false;
	private boolean mIsUnitInit = false;        // 标记是否已经计算过移动伸缩的单位
	private boolean mIsMoving = false;          // 标记是否正在移动
	private boolean mIsContentChange = false;   // 标记Content是否已经发生改变
	/**
	 * Angle at release; zero makes the forward run start from rest on the full 40-degree curve.
	 */
	private float mAutoStartDegree = 0;         // 当前自动翻页需要的启始值
	private float mFlipTime = 0;                // 累计翻页的时间
	
	public FlipPageView(Context context) {
		super(context);
		// NORMAL and LARGE exceed 150 and so get shading; XLARGE at 140 and any other type at 100
		// do not.
		DeviceTypes dt = DeviceParameter.getDeviceType();
		if(dt == DeviceTypes.NORMAL){
//			下面的这个值调整的是停顿的效果，数值越小，停顿的时间越小
			mTotalFlipTime = 180;
		}else if(dt == DeviceTypes.LARGE){
			mTotalFlipTime = 160;
		}else if(dt == DeviceTypes.XLARGE){
			mTotalFlipTime = 140;
		}
		
	}

	// 左边页面的截屏矩阵区域
	private Rect rcLeft;
	//右边页面的截屏矩阵区域
	private Rect rcRight;
	
	// 左右两边的中心点
	private int cx_left;
	private int cy_left;
	private int cx_right;
	private int cy_right;
	
	/**
	 * Both the auto-flip path and the drag path draw the half-turned page at mRoteDegree, and with
	 * mFlipDir at FLIP_NONE they draw nothing that frame. The static snapshot is shown only when
	 * neither path is active.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// initBmp has to run before resetInit, because resetInit reuses the Canvas, Camera and
		// paints that initBmp creates.
		if (mIsNeedInit){
			initBmp();
		}
		if (mIsNeedReset){
			resetInit();
		}
		// PaintFlagsDrawFilter,去除画笔锯齿
		canvas.setDrawFilter(mPfdf);	
		
		if (mIsAutoFlipping){
			// 左翻页
			if (mFlipDir == FLIP_LEFT){
				FlipLeft(canvas, mRoteDegree);
			}
			// 右翻页
			if (mFlipDir == FLIP_RIGHT){
				FlipRight(canvas, mRoteDegree);
			}
		} else if (mIsMoving) {
			// 左翻页
			if (mFlipDir == FLIP_LEFT){
				FlipLeft(canvas, mRoteDegree);
			}
			// 右翻页
			if (mFlipDir == FLIP_RIGHT){
				FlipRight(canvas, mRoteDegree);
			}
		} else {
			// 初始化之后,开始进行内容的填充
			if(mIsContentChange){
				// Snapshots deferred by setContents are taken here, once the bitmaps exist at the
				// view's laid-out size.
				drawViewToBitmap(mCurView, mCurBitmap, getWidth(), getHeight());
				drawViewToBitmap(mNextView, mNextBitmap, getWidth(), getHeight());
				mIsContentChange = false;
			}
			canvas.drawBitmap(mCurBitmap, 0, 0, mPaint);		
		}
	}

	/**
	 * 向右翻页效果
	 */
	private void FlipRight(Canvas canvas, float rotDegrees) {
		// Paints the old page's right half and the new page's left half flat. It then overlays the
		// turning half: the old left half for 0 to 20 degrees, or the new right half rotated by
		// rotDegrees - 40 for 20 to 40.
		Bitmap bmpOld = mCurBitmap;
		Bitmap bmpNew = mNextBitmap;
		
		// 绘制下层的View
		canvas.drawBitmap(bmpOld, rcRight, rcRight, mPaint);
		canvas.drawBitmap(bmpNew, rcLeft, rcLeft, mPaint);
		
		// Clamping writes back to mRoteDegree, so the animation state for a right flip stays
		// within 0..40.
		if (rotDegrees < 0){
			rotDegrees = 0;
			mRoteDegree = 0;
		}
		
		if (rotDegrees > TOTAL_DEGREE){
			rotDegrees = TOTAL_DEGREE;
			mRoteDegree = TOTAL_DEGREE;
		}
				
		// tempDegree is the distance from the nearest flat position, 0..20. For example, 30
		// degrees gives 10 and a scale of cos(45°) ≈ 0.707, while 20 gives cos(90°) = 0.
		float tempDegree = rotDegrees <= HALF_DEGREE ? rotDegrees : TOTAL_DEGREE - rotDegrees;
		// 计算拉伸/压缩的比例
		float scale = (float)Math.cos(Math.toRadians(4.5f * tempDegree));
		
		if (rotDegrees <= HALF_DEGREE) {
			// 绘制左边被压缩的背景阴影
			if (mTotalFlipTime > 150) {
				// Darkens what lies beneath the turning half: alpha 100 when the page is flat
				// (scale 1), falling to 0 at the halfway point.
				mShadePaint.setAlpha((int)(100 * scale));
				canvas.drawBitmap(mShadeBitmap, rcLeft, rcLeft, mShadePaint);
			}		
			// 创建旋转参数
			createFlipMatrix(rotDegrees);
			// createFlipMatrix has just refilled mRotMatrix, so these post operations start from a
			// fresh rotation each frame. setMatrix replaces the canvas matrix, and the identity
			// mOriginMatrix undoes it after drawing.
			mRotMatrix.postScale(scale, 1.0f);
			// Scaling shrinks toward x = 0, so this shift keeps the centre line fixed. With width
			// 800 and scale 0.5, x = 400 maps to 400*0.5 + 200 = 400.
			mRotMatrix.postTranslate((mWidth / 2 - (scale * mWidth) / 2), 0);
			// 设置矩阵
			canvas.setMatrix(mRotMatrix);
			// 绘制左边背景
			canvas.drawBitmap(bmpOld, rcLeft, rcLeft, mPaint);
			// 绘制左边带玻璃的阴影
			if (mTotalFlipTime > 150) {
				// Integer division makes a faint second shade on the turning page itself: alpha 5
				// when flat, up to 15 at 20 degrees.
				mShadePaint.setAlpha((int)(tempDegree) / 2 + 5);
				canvas.drawBitmap(mShadeBitmap, rcLeft, rcLeft, mShadePaint);
			}
			// 回复矩阵
			canvas.setMatrix(mOriginMatrix);
		} else {
			// 绘制右边被压缩的背景阴影
			if (mTotalFlipTime > 150) {
				mShadePaint.setAlpha((int)(100 * scale));
				canvas.drawBitmap(mShadeBitmap, rcRight, rcRight, mShadePaint);
			}	
			// 创建旋转参数
			createFlipMatrix(rotDegrees - TOTAL_DEGREE);
			// The new right half starts at -20 degrees and flattens to 0 as rotDegrees reaches 40.
			mRotMatrix.postScale(scale, 1.0f);
			mRotMatrix.postTranslate(mWidth * ((1 - scale) / 2), 0);
			// 设置矩阵
			canvas.setMatrix(mRotMatrix);
			// 绘制右边背景
			canvas.drawBitmap(bmpNew, rcRight, rcRight, mPaint);
			// 绘制右边带玻璃的阴影
			if (mTotalFlipTime > 150) {
				mShadePaint.setAlpha((int)(tempDegree) / 2 + 5);
				canvas.drawBitmap(mShadeBitmap, rcRight, rcRight, mShadePaint);
			}	
			// 回复矩阵
			canvas.setMatrix(mOriginMatrix);
		}		
	}

	/**
	 * 向左翻页效果
	 */
	private void FlipLeft(Canvas canvas, float rotDegrees) {
		// Mirrors FlipRight for angles from 0 to -40: the old right half turns first, then the new
		// left half is drawn rotated by rotDegrees + 40.
		Bitmap bmpNew = mNextBitmap;
		Bitmap bmpOld = mCurBitmap;
		
		// 绘制下层的View
		canvas.drawBitmap(bmpNew, rcRight, rcRight, mPaint);
		canvas.drawBitmap(bmpOld, rcLeft, rcLeft, mPaint);
		
		// Clamps into -40..0 and writes back, so dragging the wrong way holds the page flat
		// instead of turning it.
		if (rotDegrees > 0){
			rotDegrees = 0;
			mRoteDegree = 0;
		}
		
		if (rotDegrees < -TOTAL_DEGREE){
			rotDegrees =- TOTAL_DEGREE;
			mRoteDegree = -TOTAL_DEGREE;
		}
				
		// For example, -30 degrees gives a tempDegree of 10 and a scale of ≈ 0.707, the same
		// squeeze as +30 on a right flip.
		float tempDegree = rotDegrees >= -HALF_DEGREE ? -rotDegrees : TOTAL_DEGREE + rotDegrees;
		// 计算拉伸/压缩的比例
		float scale = (float)Math.cos(Math.toRadians(4.5f * tempDegree));
		
		if (rotDegrees >= -HALF_DEGREE) {
			// 绘制右边被压缩的背景阴影
			if (mTotalFlipTime > 150) {
				mShadePaint.setAlpha((int)(100 * scale));
				canvas.drawBitmap(mShadeBitmap, rcRight, rcRight, mShadePaint);
			}			
			// 创建旋转参数
			createFlipMatrix(rotDegrees);
			mRotMatrix.postScale(scale, 1.0f);
			mRotMatrix.postTranslate(mWidth * ((1 - scale) / 2), 0);
			// 设置矩阵
			canvas.setMatrix(mRotMatrix);
			// 绘制右边背景
			canvas.drawBitmap(bmpOld, rcRight, rcRight, mPaint);
			// 绘制右边带玻璃的阴影
			if (mTotalFlipTime > 150) {
				mShadePaint.setAlpha((int)(tempDegree) / 2 + 5);
				canvas.drawBitmap(mShadeBitmap, rcRight, rcRight, mShadePaint);
			}	
			// 回复矩阵
			canvas.setMatrix(mOriginMatrix);
		} else {
			// 绘制左边被压缩的背景阴影
			if (mTotalFlipTime > 150) {
				mShadePaint.setAlpha((int)(100 * scale));
				canvas.drawBitmap(mShadeBitmap, rcLeft, rcLeft, mShadePaint);
			}			
			// 创建旋转参数
			createFlipMatrix(rotDegrees + TOTAL_DEGREE);
			mRotMatrix.postScale(scale, 1.0f);
			mRotMatrix.postTranslate(mWidth * ((1 - scale) / 2), 0);
			// 设置矩阵
			canvas.setMatrix(mRotMatrix);
			// 绘制左边背景
			canvas.drawBitmap(bmpNew, rcLeft, rcLeft, mPaint);
			// 绘制左边带玻璃的阴影
			if (mTotalFlipTime > 150) {
				mShadePaint.setAlpha((int)(tempDegree) / 2 + 5);
				canvas.drawBitmap(mShadeBitmap, rcLeft, rcLeft, mShadePaint);
			}
			// 回复矩阵
			canvas.setMatrix(mOriginMatrix);
		}	
	}
	
	/**
	 * 创建翻页需要用到的矩阵数据
	 * @param rotateDegrees 旋转数据
	 */
	private void createFlipMatrix(float rotateDegrees) {
		// Builds a perspective Y rotation about the view's centre, then offsets it by the view's
		// on-screen position from mLocation. Callers append the squeeze afterwards.
		mCamera.save();//保存Camera的状态
		mCamera.rotateY(rotateDegrees);//旋转Y角度
		mCamera.getMatrix(mRotMatrix);//把旋转的效果应用到matrix
		mCamera.restore();//恢复Camera的状态
		mRotMatrix.preTranslate(-(cx_left), -cy_left);//设置Matrix作用的中心点
		mRotMatrix.postTranslate(cx_left, cy_left);//取消设置Matrix作用的中心点
		//使旋转效果作用于指定的控件位置（控件的左上角位置）
		mRotMatrix.postTranslate(mLocation[0], mLocation[1]);	
	}
	
	/**
	 * 初始化当前显示的View和下一个View
	 */
	public void setContents(View currView, View nextView){
		// mCanvas and the bitmaps exist only after initBmp runs in onDraw. Before that, or while a
		// reset that replaces the bitmaps is pending, the snapshot waits for onDraw via
		// mIsContentChange.
		mCurView = currView;
		mNextView = nextView;
		// 尚未初始化或需要重置时,延迟到绘制时再填充内容
		if((mIsNeedInit || mIsNeedReset)){
			mIsContentChange = true;
		}
		else{
			drawViewToBitmap(mCurView, mCurBitmap, getWidth(), getHeight());
			drawViewToBitmap(mNextView, mNextBitmap, getWidth(), getHeight());
			mIsContentChange = false;
		}
		invalidate();
	}
	
	/**
	 * 计算用户当前的滑动开销及背景开变化的程度（比例）
	 */
	private void calFlipDegreeUnit(){
		// Sets degrees per pixel so that dragging from the touch point to the centre line turns 20
		// degrees, capped at 0.2. With middle 400, a start of 700 gives 20/300 ≈ 0.067, and a
		// start of 450 gives 0.4, capped to 0.2. A start exactly on the middle divides by zero,
		// giving infinity and so 0.2.
		mMoveDegreeUnit = Math.min(0.2f, HALF_DEGREE / Math.abs(mMiddle - mBeginX));
		mIsUnitInit = true;
	}
	
	/**
	 * 当用户第一次触摸控件时
	 */
	public void onActionDown(MotionEvent event){
		// Ignored while an auto flip runs, so the begin point and direction used by the running
		// animation stay unchanged.
		if(!mIsAutoFlipping){
			mBeginX = mLastMotionX = event.getX();
			mBeginY = event.getY();
			mFlipDir = FLIP_NONE;
		}
	}

	/**
	 * 用户进行移动时动作
	 */
	public void onActionMove(MotionEvent event, int flipDir){
		// The host passes flipDir on every call. Only the first call after onActionDown fixes
		// mFlipDir, but the checks below use whatever value is passed each time.
		float mMoveX = event.getX();
		
		// 如果还没有设置过方向,则标记方向;
		if(mFlipDir == FLIP_NONE){
			mFlipDir = flipDir;
		} 
		
		// 如果向左翻页,且已经是最后一个View,则执行回弹动画
		if(flipDir == FLIP_LEFT && (mBeginX < mMiddle) && (mIsEndView)){
			// A left flip that starts on the left half of the end view runs the bounce instead of
			// a drag.
			mIsAutoFlipping = true;
			mHandler.post(mFlipEndRunnalbe);
			mIsTouchUp = false;
		}
		else {
			if(flipDir == FLIP_RIGHT && mIsEndView){
				mIsEndView = false;
			}
			// 如果监测到翻页方向,则自动完成剩下的动画
			if((flipDir == FLIP_RIGHT && mBeginX > mMiddle) || (flipDir == FLIP_LEFT && mBeginX < mMiddle)){
				// A flip that starts on the half it points away from completes at once. For
				// example, FLIP_RIGHT starting at x 600 on a view 800 wide skips dragging and
				// posts the forward run; with mAutoStartDegree at 0, as resetArguments leaves it,
				// the run eases the full 40 degrees.
				mAutoFlipDir = mFlipDir;
				mIsAutoFlipping = true;
				mHandler.post(mFlipForwardRunnable);
				mIsTouchUp = false;
			} 
			// 否则执行正常的拖动，并产生相应的伸缩效果
			else {			
				// 如果没有做过初始化，则先根据中线计算移动的单位
				if (!mIsUnitInit){
					calFlipDegreeUnit();
				}
				// 移动的像素增量
				float xDiff = mMoveX - mLastMotionX;
				// Moves of one pixel or less change neither the angle nor mLastMotionX, so small
				// jitter accumulates until it exceeds a pixel.
				if (Math.abs(xDiff) > 1){
					// 记录移动的状态
					if (xDiff > 0){
						mLatelyFlipDir = FLIP_RIGHT;
					} else{
						mLatelyFlipDir = FLIP_LEFT;
					}
					if (mFlipDir != FLIP_NONE){
						// 单次滑动标记
						if (!mIsMoving){
							mIsMoving = true;
						}
						// 换算成对应的角度值用于计算绘制
						mRoteDegree = (mMoveX - mBeginX) * mMoveDegreeUnit;			
						// The angle is measured from mBeginX, not from the previous event: with a
						// unit of 0.1, x moving from 700 to 500 gives -20. mLastMotionX advances
						// only here, and calAutoFlipDirect compares the release point against it.
						mLastMotionX = mMoveX;
						invalidate();
					}
				}
			}
		}
	}
	
	/**
	 * 用户离开屏幕时
	 */
	public void onActionUp(MotionEvent event) {			
		// Only a release after a real drag starts an animation; a release during an auto flip or
		// bounce does nothing here.
		if(mIsMoving){
			mIsMoving = false;
			// 如果当前移动的方向与用户计划翻页的方向不相符，则需要自动翻回去
			float currX = event.getX();
			// 计算翻页的自动方向
			calAutoFlipDirect(currX);
			// The release angle becomes the starting point of both the forward curve and the back
			// curve.
			mAutoStartDegree = mRoteDegree;
			mIsAutoFlipping = true;
			XGLog.i("mIsEndView", String.valueOf(mIsEndView));
			// 如果是最后一页，则直接后退
			if(mFlipDir == FLIP_LEFT && mIsEndView){
				// An end view never completes a left flip, whatever the release direction.
				mHandler.post(mFlipBackRunnalbe);
				XGLog.i("back", "run...");
			}
			// 如果自动方向与翻页方向一致,则继续执行前进动画;
			else if(mAutoFlipDir == mFlipDir){
				// For example, a left flip whose last drag step went left and was released further
				// left continues forward; one whose finger turned back right falls back.
				mHandler.post(mFlipForwardRunnable);
			} 
			// 否则进行后退
			else {
				mHandler.post(mFlipBackRunnalbe);
			}			
		}
	}
	
	/**
	 * 滑动完成，初始化参数到原始值
	 */
	private void performFlipFinished(Runnable flipRunnalbe){
		// After the swap, mCurBitmap holds the page that was next, so the static draw shows it.
		// mNextBitmap holds the old page until setContents redraws it.
		resetArguments(flipRunnalbe);
		Bitmap tmp = mCurBitmap;
		mCurBitmap = mNextBitmap;
		mNextBitmap = tmp;
		if(mPageFlipingListener != null){
			mPageFlipingListener.onPageFlipingEnd();
		}
	}

	/**
	 * 滑动回复
	 */
	private void performFlipBackOver(Runnable flipRunnalbe) {
		// Unlike a finished flip, this leaves the bitmaps as they were.
		resetArguments(flipRunnalbe);
		if(mPageFlipingListener != null){
			mPageFlipingListener.onPageFlipingBack();
		}
	}
	
	/**
	 * 通过用户手指滑动方向来判断最终翻页方向
	 * @param currX 当前位置
	 */
	private void calAutoFlipDirect(float currX){
		// If the release point lies past the last angle-changing point in the opposite direction,
		// the direction reverses; otherwise the last drag step's direction stands.
		float slop = currX - mLastMotionX;
		// 如果当前位置比上一次位置要小，且上一次是向左移动的，则准备继续向前翻页
		if(mLatelyFlipDir == FLIP_LEFT){
			if(slop > 0){
				mAutoFlipDir = FLIP_RIGHT;
			} else{
				mAutoFlipDir = FLIP_LEFT;
			}
		}
		// 如果当前位置比上一次位置要大，且上一次是向右移动的，则准备继续向后翻页
		else if(mLatelyFlipDir == FLIP_RIGHT){
			if(slop < 0){
				mAutoFlipDir = FLIP_LEFT;
			} else{
				mAutoFlipDir = FLIP_RIGHT;
			}
		}
		// 其他情况则就认为是最先标记的方向
		else{
			// Reached only when no drag step over one pixel has ever been recorded, so the
			// direction fixed by the first move is used.
			mAutoFlipDir = mFlipDir;
		}
	}
	
	/**
	 * 取消翻页
	 */
	public void cancelFlip() {
		// A running forward or back Runnable sees FLIP_NONE on its next tick and ends through its
		// finish path. A cancelled forward flip therefore still swaps the bitmaps and reports
		// onPageFlipingEnd.
		mFlipDir = FLIP_NONE;
	}
				
	/**
	 * 初始相关参数，用于恢复进行下一次调用
	 */
	private void resetArguments(Runnable flipRunnalbe) {
		// Removes only the given Runnable's pending posts and leaves mIsMoving and mLatelyFlipDir
		// unchanged. invalidate only schedules a redraw, which sees the cleared flags and draws
		// the static page.
		mHandler.removeCallbacks(flipRunnalbe);
		invalidate();
		mIsUnitInit = false;
		mIsAutoFlipping = false;
		mRoteDegree = 0;
		mAutoStartDegree = 0;
		mFlipTime = 0;
		mFlipDir = FLIP_NONE;
		mAutoFlipDir = FLIP_NONE;
	}
	
	/**
	 * 向前翻页的动画
	 */
	private Runnable mFlipForwardRunnable = new Runnable() {
		@Override
		public void run() {
			if (mFlipDir != FLIP_NONE) {
				// degree is how far the page still has to turn. For a left flip at -30, that is 40
				// - (-1)(-30) = 10.
				float degree = TOTAL_DEGREE - mFlipDir * mRoteDegree;

				if (degree > mMiniAutoFlipStep) {
					if(mAutoStartDegree == 0){
						mRoteDegree = mFlipDir * TOTAL_DEGREE * calcCubicBezier(mFlipTime);
					} else{
						// From a release angle, the remaining 40 - |start| degrees are eased in,
						// with time offset by 40 so the curve starts partway along. For a right
						// flip released at 10 with mTotalFlipTime 180, the first x is 40/180 ≈
						// 0.22, giving y ≈ 0.126 and an angle of ≈ 13.8.
						mRoteDegree = mAutoStartDegree + mFlipDir * (TOTAL_DEGREE - Math.abs(mAutoStartDegree)) * calcSecondCubicBezier(mFlipTime + TOTAL_DEGREE);
					}
					mFlipTime += mFlipTimeUnit;
					mHandler.postDelayed(this, mFlipTimeUnit);
					invalidate();
				} else {
					performFlipFinished(this);
				}
			} else {
				performFlipFinished(this);
			}
		}
	};
	
	/**
	 * 向后翻页的动画
	 */
	private Runnable mFlipBackRunnalbe = new Runnable() {
		@Override
		public void run() {
			if (mFlipDir != FLIP_NONE) {
				// degree is the angle still to undo toward 0 in the flip direction. A page turned
				// the other way gives zero or less and finishes at once.
				float degree = mFlipDir * mRoteDegree;
				if (degree > mMiniAutoFlipStep) {
					mIsAutoFlipping = true;
					// Eases from the release angle back to 0, with time offset by 20; the tick
					// after the angle comes within mMiniAutoFlipStep finishes.
					mRoteDegree = mAutoStartDegree - mAutoStartDegree * calcSecondCubicBezier(mFlipTime + HALF_DEGREE);
					mFlipTime += mFlipTimeUnit;
					mHandler.postDelayed(this, mFlipTimeUnit);
					invalidate();
				} else {
					performFlipBackOver(this);
				}
			} else {
				performFlipBackOver(this);
			}
		}
	};
	
	/**
	 * 最后一个View的回弹动画
	 */
	private Runnable mFlipEndRunnalbe = new Runnable() {
		@Override
		public void run() {
			// Steps 3 degrees every 50 ms. Starting from 0, it goes down while mFlipTime is at
			// most 200 (five steps, to -15), then rises; it ends when the angle reaches 0 on the
			// fifth rise, ten ticks in all.
			boolean plus = false;
			if(mFlipTime <= 200){
				mRoteDegree -= 3;
			} else{
				mRoteDegree += 3;
				plus = true;
			}
			if(!plus){
				mFlipTime += 50;
				mHandler.postDelayed(this, 50);
				invalidate();
			} else{
				// Ends once the angle is above zero or within mMiniAutoFlipStep of it, reporting
				// onPageFlipingBack.
				if (mRoteDegree > 0 || -mRoteDegree <= mMiniAutoFlipStep) {
					performFlipBackOver(this);
				} else {
					mFlipTime += 50;
					mHandler.postDelayed(this, 50);
					invalidate();
				}
			}
		}
	};
	
	/**
	 * 计算三次贝塞尔曲线在y处的数值
	 * @param t x处的坐标值
	 */
	private float calcCubicBezier(float t){
		// Uses t/mTotalFlipTime, clamped to at most 1, as the curve parameter. Only y values enter
		// the sum, and with y controls 0, 0, 1, 1 the curve reduces to 3x² - 2x³: x = 0.25 gives ≈
		// 0.156 and x = 0.5 gives 0.5.
		float xVal = t / mTotalFlipTime;
		if(xVal > 1){
			xVal = 1;
		}
		float xtmp = 1 - xVal;
		// 计算贝塞尔系数
		float xtmp2 = xtmp * xtmp;
		float x2 = xVal * xVal;
		float c0 = xtmp2 * xtmp;
		float c1 = 3 * xVal * xtmp2;
		float c2 = 3 * x2 * xtmp;
		float c3 = xVal * x2;
		float ypos = ctrlPoint0.mY * c0 + ctrlPoint1_1.mY * c1 + ctrlPoint2.mY * c2 + ctrlPoint3.mY * c3;
		return ypos;
	}
	
	/**
	 * 使用另一组控制点计算三次贝塞尔曲线在y处的数值
	 * @param t x处的坐标值
	 */
	private float calcSecondCubicBezier(float t){
		// ctrlPoint1_2 has the same y, 0, as ctrlPoint1_1, and only y values enter the sum, so
		// this returns the same value as calcCubicBezier for any given t.
		float xVal = t / mTotalFlipTime;
		if(xVal > 1){
			xVal = 1;
		}
		float xtmp = 1 - xVal;
		// 计算贝塞尔系数
		float xtmp2 = xtmp * xtmp;
		float x2 = xVal * xVal;
		float c0 = xtmp2 * xtmp;
		float c1 = 3 * xVal * xtmp2;
		float c2 = 3 * x2 * xtmp;
		float c3 = xVal * x2;
		float ypos = ctrlPoint0.mY * c0 + ctrlPoint1_2.mY * c1 + ctrlPoint2.mY * c2 + ctrlPoint3.mY * c3;
		return ypos;
	}
		
	/**
	 * Control point holder; the easing reads only mY.
	 */
	private class Point{
		
		float mX;
		float mY;
		
		Point(float x, float y){
			mX = x;
			mY = y;
		}
	}
	
	private Point ctrlPoint0;
	private Point ctrlPoint1_1;
	private Point ctrlPoint1_2;
	private Point ctrlPoint2;
	private Point ctrlPoint3;
	
	// 翻页的监听接口
	private PageFlipingListener mPageFlipingListener;
	/**
	 * The host receives onPageFlipingEnd after the bitmap swap, and onPageFlipingBack after a
	 * fallback or bounce, both from the Handler's thread.
	 */
	public interface PageFlipingListener{
		/**
		 * 当前View已经翻完
		 */
		public void onPageFlipingEnd();
		
		/**
		 * 当前View翻页取消
		 */
		public void onPageFlipingBack();
		
		/**
		 * 当前View正在翻页
		 */
		public void onPageFlipingStart();
	}
	
	/**
	 * 设置翻页监听接口
	 */
	public void setOnPageFlipingListener(PageFlipingListener pageFlipingListener){
		// Null is accepted, since each call site checks for it.
		mPageFlipingListener = pageFlipingListener;
	}
	
	/**
	 * 初始化bitmap
	 */
	private void initBmp() {
		// Builds everything drawing needs from the current size, so the view must already have a
		// non-zero size; Bitmap.createBitmap rejects zero dimensions. Clearing mIsNeedInit makes
		// this run once.
		mShadePaint = new Paint();// 创建阴影画笔
		mPaint = new Paint();// 创建画笔
		mPaint.setAntiAlias(true);
		mCanvas = new Canvas();// 创建背景画布
		mCamera = new Camera();// 定义Camera
		mIsNeedInit = false;
		// 创建Matrix对象
		mOriginMatrix = new Matrix();// 创建Matrix成员
		mOriginMatrix.reset();

		// 2 创建Matrix对象
		mRotMatrix = new Matrix();// 创建Matrix成员

		// 创建变换的控制点
		ctrlPoint0 = new Point(0, 0);
		// The x values are never read; only the y values 0, 0, 1, 1 shape the easing.
		ctrlPoint1_1 = new Point(0.42f, 0);
		ctrlPoint1_2 = new Point(0, 0);
		ctrlPoint2 = new Point(0.58f, 1);
		ctrlPoint3 = new Point(1, 1);
		
		// 获取控件宽高
		mWidth = getWidth();// 获取当前空间的宽度，动态
		mHeight = getHeight();// 同上
		mMiddle = mWidth / 2;// 宽度一半
		getLocationOnScreen(mLocation);// 获取当前控件的左上角在屏幕上的X、Y坐标的位置
		
		// 创建bitmap并绘制背景颜色
		mCurBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.RGB_565);
		// RGB_565 has no alpha channel, so these snapshots are opaque; resetInit uses ARGB_8888
		// instead.
		mNextBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.RGB_565);
		mShadeBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.RGB_565);
		// The shade bitmap is solid black, so drawing it at mShadePaint's alpha darkens whatever
		// lies beneath.
		mCanvas.setBitmap(mShadeBitmap);
		mCanvas.drawColor(Color.BLACK);
		
		//创建左边页面需要显示的区域
		rcLeft = new Rect(0,0,mWidth/2, mHeight);
		// For odd widths both halves meet at column width/2, so no column is lost or doubled.
		rcRight = new Rect(mWidth/2, 0, mWidth, mHeight);
		
		// cx_left and cy_left are the rotation pivot in createFlipMatrix; the right pair is set to
		// the same centre.
		cx_left = mWidth/2;
		cy_left = mHeight/2;
		
		cx_right = mWidth/2;
		cy_right = mHeight/2;
	}

	/**
	 * Applied on every draw via setDrawFilter. Field initializers run before the constructor body,
	 * so it exists by the first onDraw.
	 */
	private PaintFlagsDrawFilter mPfdf = new PaintFlagsDrawFilter(0, 
			Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	
	/**
	 * Re-reads the size and screen position, then replaces all three bitmaps with blank ones while
	 * reusing the Canvas from initBmp. Content is redrawn only when mIsContentChange, as set by
	 * setContents, asks for it.
	 */
	public void resetInit() {
		mIsNeedReset = false;
		mWidth = getWidth();//获取当前空间的宽度，动态
		mHeight = getHeight();//同上
		mMiddle = mWidth / 2;//宽度一半
		getLocationOnScreen(mLocation);//获取当前控件的左上角在屏幕上的X、Y坐标的位置
		
		//创建bitmap并绘制背景颜色
		mCurBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		mNextBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		mShadeBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		mCanvas.setBitmap(mShadeBitmap);
		mCanvas.drawColor(Color.BLACK);
		
		//创建左边页面需要显示的区域
		rcLeft = new Rect(0,0,mWidth/2, mHeight);
		rcRight = new Rect(mWidth/2, 0, mWidth, mHeight);
		
		cx_left = mWidth/2;
		cy_left = mHeight/2;
		
		cx_right = mWidth/2;
		cy_right = mHeight/2;
	}
	
	/**
	 * 将当前的view绘制为Bitmap
	 */
	public void drawViewToBitmap(View view, 
			Bitmap bitmap, int width, int height) {
		//以精确尺寸测量View
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		// Measuring and laying out at exactly width by height makes the snapshot match the given
		// size, whatever the view's own layout parameters.
		view.measure(widthSpec, heightSpec);
		
		//按给定尺寸布局View
		view.layout(0, 0, width, height);
		
		// The shared mCanvas is retargeted to each bitmap in turn and exists only after initBmp.
		mCanvas.setBitmap(bitmap);
		view.draw(mCanvas);
	}
}

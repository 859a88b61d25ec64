/*
 * Lays out an item's description around one picture placed at the top right or across the top.
 * fillData stores the item and the original image size and starts an asynchronous load. onMeasure
 * sizes the image box from the view's width and height, then measureText breaks the text into
 * rows, narrowing the rows the image covers. onDraw paints those rows, then either the loaded
 * bitmap cropped into the image box or a centered loading placeholder. setImageBitmap takes the
 * loaded bitmap and redraws only the image box.
 */
package com.allanor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.allanor.R;
import com.allanor.imageloader.ImageLoader;
import com.allanor.imageloader.RichTextViewLoaderHandler;
import com.allanor.model.OldItem;
import com.allanor.util.ImageUtils;
import com.allanor.util.ThemeSettingsHelper;

import java.util.ArrayList;

/**
 * Draws the item description wrapped around one image at the top. The first mImageLineCount rows are
 * narrowed by the image width plus padding; later rows use the full width.
 */
public class RichTextView extends View {

    /**
     * Set by fillData, which must run before the view is measured or a bitmap is set, because the
     * image measuring code and setImageBitmap read it.
     */
    OldItem mItem;
    private ThemeSettingsHelper mThemeSettingsHelper;

    // 微文本图文混排时，图片四周最小空出的文字区域
    private static final int MINI_LEFT_TEXT_NUM = 4;
    private static final int MINI_BOTTOM_TEXT_NUM = 2;

    private String mTextContent;
    private int imagePadding;
    Bitmap mBitmap;

    /**
     * Decoded lazily on the first placeholder draw and kept static, so every instance reuses one
     * placeholder bitmap.
     */
    private static Bitmap loadingBitmap;
    private static Bitmap nightLoadingBitmap;

    Paint mTextPaint;
    /**
     * Rows produced by measureText, in draw order; rebuilt on every measure.
     */
    ArrayList<String> textList = new ArrayList<String>();

    int mAscent;//一行字的大致高度（包括行间距）
    int mBoxWidth;//外框宽度
    int mBoxHeight;//外框高度
    int mImageHeight = 0;// 图片实际高度
    int mImageWidth = 0;// 图片实际宽度
    int mImageStartX = 0;// 从哪一个点开始绘制
    int mOriginImageHeight = 0;// 原始图片大小
    int mOriginImageWidth = 0;
    /**
     * Full row pitch from the font's top to its bottom plus leading, used both to count the rows
     * the image covers and to space the drawn rows.
     */
    int mTextHeight;
    int mTextStartX = 0;
    int mImageLineCount;// 图片占用行数
    /**
     * Four text-size widths; measureVerticalImage widens the image to the full box when less than
     * this would remain to its left.
     */
    int mMiniLeftTextRegionSize;
    int mMiniBottomTextRegionSize;

    /**
     * When false, onMeasure zeroes the image box, so no row is narrowed and every row uses the
     * full width.
     */
    boolean mDisplayImage;

    public RichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private final void initView() {

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        float textSize = getResources().getDimension(R.dimen.section_text_size);
        mMiniLeftTextRegionSize = (int) (MINI_LEFT_TEXT_NUM * textSize);
        mMiniBottomTextRegionSize = (int) (MINI_BOTTOM_TEXT_NUM * textSize);
        mTextPaint.setTextSize(textSize);
        mThemeSettingsHelper = ThemeSettingsHelper.getThemeSettingsHelper();

        mTextPaint.setColor(getResources().getColor(R.color.section_text_color));
        imagePadding = getResources().getDimensionPixelSize(R.dimen.spacing_10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mBoxWidth = MeasureSpec.getSize(widthMeasureSpec);
        mBoxHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (!mDisplayImage) {
            mImageHeight = 0;
            mImageWidth = 0;
        } else {
            // A box wider than it is tall puts the image on the right half; otherwise
            // measureVerticalImage decides the placement.
            if (mBoxWidth > mBoxHeight) {
                measureHorizontalImage();
            } else {
                measureVerticalImage();
            }
        }
        measureText();
        setMeasuredDimension(mBoxWidth, mBoxHeight);
    }

    private void measureHorizontalImage() {
        //没原图大小，图片占外框一半宽度，高度填满
        if (!mItem.canGetImageSizeFromServer()) {
            // Without server sizes the image box is a fixed right half at full height, and the
            // picture is later cropped into it.
            mImageWidth = (int) (mBoxWidth * 0.5);
            mImageHeight = mBoxHeight;
            mImageStartX = mBoxWidth - mImageWidth;
            mTextStartX = 0;
        } else {//取宽度的1/2，高度超出外框时以外框高度重新算宽度
            // Example: a 400x200 original in a 600x100 box gives a width of 300 and a height of
            // 150, which exceeds 100, so the height becomes 100, the width 200, and the image
            // starts at x=400.
            float scaleRate = (float) mOriginImageWidth / (float) mOriginImageHeight;
            int scaleWidth = (int) (mBoxWidth * 0.5);
            mImageWidth = scaleWidth;
            mImageHeight = (int) (mImageWidth / scaleRate);
            if (mImageHeight > mBoxHeight) {
                mImageHeight = mBoxHeight;
                mImageWidth = (int) (mImageHeight * scaleRate);
            }
            mImageStartX = mBoxWidth - mImageWidth;
            mTextStartX = 0;
        }
    }

    private void measureVerticalImage() {
        //没原图大小，图片占竖屏的宽度，高度为外框的1/2
        if (!mItem.canGetImageSizeFromServer()) {
            // Without server sizes the image spans the full width and the top half of the box.
            mImageHeight = (int) (mBoxHeight * 0.5);
            mImageWidth = mBoxWidth;
            mImageStartX = 0;
            mTextStartX = 0;
        } else {

            float scaleRate = (float) mOriginImageWidth / (float) mOriginImageHeight;

            //拿高度的0.618作为计算图片高度的基准
            int scaleHeight = (int) (mBoxHeight * 0.618);
            //根据这高度得出的宽度和外框宽度相减，如果小于MINI_LEFT_TEXT_NUM个文字的高度，就重新计算得出宽度大小（重置各个数据）
            int scaleWidth = (int) (scaleHeight * scaleRate);
            // Example: a 1:1 original in a 480x800 box gives scaleHeight 494 and scaleWidth 494,
            // leaving -14 px, below the four-character minimum, so the image takes the full width
            // of 480 and a height of 480.
            if ((mBoxWidth - scaleWidth) < mMiniLeftTextRegionSize) {
                mImageWidth = mBoxWidth;
                mImageHeight = (int) (mImageWidth / scaleRate);
                mImageStartX = 0;
                mTextStartX = 0;

            } else {
                // Otherwise the image keeps roughly its 0.618-height size and sits flush right,
                // leaving a text column on the left.
                mImageWidth = scaleWidth;
                mImageHeight = (int) (mImageWidth / scaleRate);
                mImageStartX = mBoxWidth - scaleWidth;
                mTextStartX = 0;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    /**
     * mBitmap is not cleared here, so a reused view keeps drawing its previous bitmap until
     * setImageBitmap supplies a new one.
     */
    public void fillData(OldItem item, boolean displayImage) {
        mItem = item;
        mDisplayImage = displayImage;
        mTextContent = item.getArticleDesc();
        if (mDisplayImage) {
            String imagePath = ImageUtils.getImagePath(item);
            // invalidate后执行onMeasure，图片的宽高在onMeasure里需要用到，但是走网络加载要异步，所以在loadData中拿原图不现实
            mOriginImageHeight = item.getImageHeight();
            mOriginImageWidth = item.getImageWidth();
            ImageLoader.startWithHighPriority(imagePath, new RichTextViewLoaderHandler(this, imagePath));
        }
    }

    /**
     * Rebuilds textList from scratch; strBuilder holds the text not yet placed, and strCount
     * counts the characters used so far.
     */
    protected void measureText() {
        textList.removeAll(textList);

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(mTextContent);

        mTextHeight = Math.abs(mTextPaint.getFontMetricsInt().top) + Math.abs(mTextPaint.getFontMetricsInt().bottom) + mTextPaint.getFontMetricsInt().leading;
        mAscent = (int) (-mTextPaint.ascent() + mTextPaint.descent());
        //一开始是算出有多少符合图片高度的文字
        mImageLineCount = mImageHeight / mTextHeight;
        // Rounds the covered row count up: an image 100 px tall with 30 px rows covers 4 rows, so
        // a partly covered row is narrowed too.
        if (mImageHeight % mTextHeight != 0) {
            mImageLineCount += 1;
        }

        // 文字长度是否超出遮挡区域,对每一行进行分析，处理图片遮挡文字的情况
        int strCount = 0;
        int line = 0;

        // Each pass takes one row's worth of characters; rows with an index below mImageLineCount
        // get the width left of the image minus imagePadding, later rows the full box width.
        while (strCount < mTextContent.length()) {
            int textLength;
            if (line < mImageLineCount) {// 在遮挡区域
                //segmentLine 这一行去除最右边占位空格和图片里的剩余字数
                textLength = mTextPaint.breakText(strBuilder.substring(0), true, mBoxWidth - mImageWidth - imagePadding, null);
            } else {
                textLength = mTextPaint.breakText(strBuilder.substring(0), true, mBoxWidth, null);
            }

            // 文字截取
            String segmentLine = new String(strBuilder.substring(0, textLength));
            // 以\n分行
            int lfPos = segmentLine.indexOf('\n');
            // A newline inside the fitted span ends the row there and is consumed with it; blank
            // or whitespace-only segments are dropped without using a row, so empty lines between
            // paragraphs collapse.
            if (lfPos != -1) {
                segmentLine = segmentLine.substring(0, lfPos);
                textLength = segmentLine.length() + 1;
                // \n不显示
                if (segmentLine.trim().length() > 0) {
                    textList.add(segmentLine);
                    line++;
                }
            } else {
                textList.add(segmentLine);
                line++;
            }
            // Both counters advance by the consumed length, so the loop ends once the whole text
            // has been placed.
            strCount += textLength;
            strBuilder.delete(0, textLength);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = mTextStartX;

        for (int i = 0; i < textList.size(); i++) {
            String str = textList.get(i);
            // The baseline of row i is i row pitches plus one ascent; with 30 px rows, a 25 px
            // ascent and a 100 px box, rows 0 to 2 draw at 25, 55 and 85, and row 3 at 115 stops
            // the loop.
            int h = (mTextHeight * i) + mAscent;
            if (h >= mBoxHeight) {
                break;
            }
            // 等于遮挡行数，恢复相对左边距离
            if (i == mImageLineCount) {
                left = 0;
            }
            canvas.drawText(str, left, h, mTextPaint);
        }

        // The image is painted after the text, so it covers anything drawn inside the image box.
        if (mBitmap != null) {
            drawBitmap(canvas);
        } else {
            drawLoadingBitmap(canvas);
        }
    }

    /**
     * Fills the image box with a theme-dependent background, then draws the placeholder centered
     * in it, shrinking it only when it is larger than the box.
     */
    private void drawLoadingBitmap(Canvas mCanvas) {
        if (mCanvas != null) {

            Paint paint = new Paint();
            if(mThemeSettingsHelper.isDefaultTheme()) {
                paint.setColor(getResources().getColor(R.drawable.image_loading_bg_color));
            } else {
                paint.setColor(getResources().getColor(R.drawable.night_image_loading_bg_color));
            }
            Rect rect = new Rect();
            rect.set(mImageStartX, 0, mImageStartX + mImageWidth, mImageHeight);
            mCanvas.drawRect(rect, paint);

            Bitmap bitmap;
            if (loadingBitmap != null) {
                bitmap = loadingBitmap;
            } else {
                loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_loading_bg);
                bitmap = loadingBitmap;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float widthScale = (float) width / mImageWidth;
            float heightScale = (float) height / mImageHeight;

            // Example: a 200x100 placeholder in a 100x100 box gives scales of 2 and 1, so both
            // sides are divided by 2 to get 100x50, centered at y=25.
            if (widthScale > 1 || heightScale > 1) {
                float scale;
                if (widthScale > heightScale) {
                    scale = widthScale;
                } else {
                    scale = heightScale;
                }
                width = (int) (width / scale);
                height = (int) (height / scale);
            }

            Rect srcRect = new Rect();
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            int x = mImageStartX + (mImageWidth - width) / 2;
            int y = (mImageHeight - height) / 2;
            rect.set(x, y, x + width, y + height);
            mCanvas.drawBitmap(bitmap, srcRect, rect, null);
        }
    }

    /**
     * Scales the original by the larger of the two box-to-original ratios, so the result covers
     * the box in both directions, then crops a region with the box's aspect ratio. Example: a
     * 300x200 box and a 600x600 original give ratios 0.333 and 0.5; scaling by 0.5 gives 300x300,
     * which is not wider than the box, so the source is the top 300x200.
     */
    private void drawBitmap(Canvas mCanvas) {

        // 缩放至控件大小
        float heightScale = (float) mImageHeight / (float) mOriginImageHeight;
        float widthScale = (float) mImageWidth / (float) mOriginImageWidth;
        float scale;
        if (heightScale > widthScale) {
            scale = heightScale;
        } else {
            scale = widthScale;
        }
        int newWidth = (int) (mOriginImageWidth * scale);
        int newHeight = (int) (mOriginImageHeight * scale);
        // A scaled copy is made on every draw and recycled right after it is drawn.
        Bitmap newBm = Bitmap.createScaledBitmap(mBitmap, newWidth, newHeight, true);

        Rect srcRect = new Rect();
        Rect rect = new Rect();

        // The source rectangle takes the area's aspect ratio. A scaled image wider than the area
        // is cropped centered horizontally; a taller one is anchored at top-left.
        float imageScale = (float) mImageWidth / (float) mImageHeight;
        if (newBm.getWidth() > mImageWidth) {
            int height = newBm.getHeight();
            int width = (int) (height * imageScale);
            int x = (newBm.getWidth() - width) / 2;
            srcRect.set(x, 0, x + width, height);
        } else {
            int width = newBm.getWidth();
            int height = (int) (width / imageScale);
            srcRect.set(0, 0, width, height);
        }
        rect.set(mImageStartX, 0, mImageStartX + mImageWidth, mImageHeight);
        Paint paint = new Paint();
        // The non-default theme draws the picture partly transparent, at alpha 150 of 255.
        if(!mThemeSettingsHelper.isDefaultTheme()) {
            paint.setAlpha(150);
        }
        mCanvas.drawBitmap(newBm, srcRect, rect, paint);
        newBm.recycle();

    }

    /**
     * Null bitmaps are ignored. For items whose size the server cannot provide, the bitmap's own
     * size becomes the original size used by drawBitmap. Only the image box is invalidated and no
     * new measure is requested, so the box and the text layout keep the values computed earlier.
     */
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            mBitmap = bm;
            if (!mItem.canGetImageSizeFromServer()) {
                // 解析图片大小
                mOriginImageHeight = bm.getHeight();
                mOriginImageWidth = bm.getWidth();
            }
            Rect rect = new Rect();
            rect.set(mImageStartX, 0, mImageStartX + mImageWidth, mImageHeight);
            invalidate(rect);

        }
    }

}

/*
 * ImageView that, each time its frame is set, chooses between a width-fitted matrix shifted up by
 * a fixed dimension and a center crop.
 */
package com.allanor.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.allanor.R;

public class SectionImageView extends ImageView {

    public SectionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Scales the drawable to the measured width. If the scaled height covers the view plus the
        // upward shift, the image fills the width with its top image_translate pixels hidden. For
        // example, a 100x200 drawable in a 300x400 view with a 50 px shift scales by 3 to 600,
        // which is at least 450, so the matrix is used.
        if (getDrawable() != null) {
            Matrix matrix = getImageMatrix();
            int topMove = getResources().getDimensionPixelSize(R.dimen.image_translate);
            float scaleFactor = (float) getMeasuredWidth() / (float) getDrawable().getIntrinsicWidth();
            float scaledHeight = getDrawable().getIntrinsicHeight() * scaleFactor;
            if (scaledHeight >= getMeasuredHeight() + topMove) {
                setScaleType(ImageView.ScaleType.MATRIX); // 基于矩阵的方式
                matrix.setScale(scaleFactor, scaleFactor);
                matrix.postTranslate(0, -topMove);
                setImageMatrix(matrix);
            } else {
                setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        // The scale type is chosen before the superclass applies the frame.
        return super.setFrame(l, t, r, b);
    }
}

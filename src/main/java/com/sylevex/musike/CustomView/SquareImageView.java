/*
 * Image view that keeps the width the base measurement gives and derives its height from it, so
 * grid cells come out taller than they are wide.
 */
package com.sylevex.musike.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height follows the width at a 28:54 ratio
        int measuredWidth = getMeasuredWidth();
        // Multiplying before the integer division keeps precision and truncates the result: a
        // width of 100 gives 5400/28 = 192, and a width of 280 gives exactly 540.
        setMeasuredDimension(measuredWidth, (measuredWidth*54/28));
    }
}

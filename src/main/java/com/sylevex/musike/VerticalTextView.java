package com.sylevex.musike;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text runs bottom to top, as the equalizer's band labels do.
 */
public class VerticalTextView extends AppCompatTextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured as a horizontal text, then width and height are swapped, so the text's length
        // becomes the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout is drawn directly below, not through super.onDraw, so the color and drawable
        // state must be set on the paint here.
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();

        canvas.save();
        // Turning -90 degrees about the bottom-left corner makes the text read upward.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        // The padding is applied after the rotation so that it runs along the text's own axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}

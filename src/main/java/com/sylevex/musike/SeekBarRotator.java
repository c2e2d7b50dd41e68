/*
 * Lays out its first child turned a quarter turn counter-clockwise, so a horizontal widget such as
 * a seek bar appears vertical. onMeasure measures the child with the width and height specs
 * swapped and takes the child's height as its own width and the child's width as its own height.
 * onLayout then rotates the child about its top-left corner and moves it so the turned drawing
 * lands inside this view. Only child 0 is used, and at least one child must exist, because it is
 * read without a null check.
 */
package com.sylevex.musike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SeekBarRotator extends ViewGroup {

    public SeekBarRotator(Context context) {
        super(context);
    }

    public SeekBarRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarRotator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SeekBarRotator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final View target = getChildAt(0);
        if (target.getVisibility() != GONE) {
            // Swapping the specs makes this view's height limit the child's width limit.
            measureChild(target, heightMeasureSpec, widthMeasureSpec);
            int myWidth = target.getMeasuredHeightAndState();
            int myHeight = target.getMeasuredWidthAndState();

            setMeasuredDimension(myWidth, myHeight);
        } else {
            // With the child gone, this view takes size 0 resolved against each spec, so an
            // EXACTLY 200 spec still gives 200.
            setMeasuredDimension(resolveSizeAndState(0,widthMeasureSpec,0), resolveSizeAndState(0,heightMeasureSpec,0));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View target = getChildAt(0);

        if (target.getVisibility() != GONE) {
            target.setPivotX(0f);
            target.setPivotY(0f);
            target.setRotation(-90f);
            int renderH = b - t;
            // A -90 degree turn about the top-left moves the child up out of view, so its top is
            // placed at this view's height. For example, in a view 40 wide and 300 tall the child
            // is laid out 300 by 40 at top 300, and once rotated it covers 0 to 40 across and 0 to
            // 300 down.
            target.layout(0, renderH, renderH, r - l + renderH);
        }
    }
}

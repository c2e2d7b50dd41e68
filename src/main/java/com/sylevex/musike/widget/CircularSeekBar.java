/*
 * Draws a ring-shaped seek bar and turns touches on the ring into a progress value from 0 to max.
 * onDraw derives the arc sweep and the thumb position from progress and max. onTouchEvent maps a
 * touch angle back to progress through the private setProgress, which clamps the value and calls
 * the listener only when the value changes. ACTION_DOWN falls through into ACTION_MOVE, so the
 * first touch already sets progress, and onStopTrackingTouch follows on UP or CANCEL.
 */
package com.sylevex.musike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylevex.musike.R;

/**
 * A seek bar drawn as a ring: progress runs clockwise from 12 o'clock, the played arc in the
 * accent colour with a thumb at its end. Dragging along the ring sets the progress from the touch
 * angle.
 */
public class CircularSeekBar extends View {

    /**
     * fromUser is true only for values set by a touch; setProgress(int) from code passes false.
     */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private int max = 100;
    private int progress;
    private OnCircularSeekBarChangeListener mListener;

    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels (8 dp); radius() subtracts it so the thumb drawn at the ring's edge
     * stays inside the view.
     */
    private float thumbRadius;
    private RectF ring = new RectF();

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps into 0..max, so with max 100 a value of 150 becomes 100 and -5 becomes 0. A value
     * equal to the current progress returns early, so repeated moves at the same angle neither
     * redraw nor report.
     */
    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        if (value != progress) {
            progress = value;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    private float radius() {
        // Half the smaller side minus the thumb radius. For example, a 200 x 300 px view at
        // density 2 gives 100 - 16 = 84.
        return Math.min(getWidth(), getHeight()) / 2f - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        ring.set(cx - r, cy - r, cx + r, cy + r);
        // Degrees of arc, for example progress 25 of max 100 gives 90. A max of 0 or less draws no
        // arc instead of dividing by zero.
        float sweep = max > 0 ? 360f * progress / max : 0;

        canvas.drawOval(ring, trackPaint);
        // Canvas angles start at 3 o'clock and run clockwise, so a start of -90 puts 0 progress at
        // 12 o'clock.
        canvas.drawArc(ring, -90, sweep, false, arcPaint);

        double a = Math.toRadians(sweep);
        thumbPaint.setColor(isEnabled() ? arcPaint.getColor() : Color.GRAY);
        // The angle is clockwise from 12 o'clock and y grows downward, hence x = sin and y = -cos.
        // At a sweep of 90 the thumb sits at (cx + r, cy).
        canvas.drawCircle(cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Offset of the touch from the centre, used both for the ring hit test and for the angle.
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring starts a drag; the middle is left to the views under it.
                if (Math.abs(Math.hypot(dx, dy) - radius()) > thumbRadius * 2) {
                    return false;
                }
                // Stops a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
            // There is no break above, so the down touch also runs this case and jumps progress to
            // the touched angle.
            case MotionEvent.ACTION_MOVE:
                // Angle clockwise from 12 o'clock, 0 to 360. For example, a touch straight below
                // the centre with max 1000 gives 180 / 360 * 1000 = 500.
                double angle = Math.toDegrees(Math.atan2(dx, -dy));
                if (angle < 0) {
                    angle += 360;
                }
                // Rounds to the nearest step, so an angle just short of 360 gives max: 359.9 / 360
                // * 100 = 99.97, which rounds to 100.
                setProgress((int) Math.round(angle / 360 * max), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Only a disabled view or a down touch off the ring returns false. Returning true keeps
        // the rest of the gesture coming to this view.
        return true;
    }
}

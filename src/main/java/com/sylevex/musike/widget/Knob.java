package com.sylevex.musike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary knob with numberOfStates steps spread over 270 degrees, from bottom left (state 0)
 * clockwise to bottom right (the last state). Turning it by touch reports each new state; setState
 * from code does not.
 */
public class Knob extends View {

    /**
     * Degrees between the first and last state. The 90 degrees left over form the gap at the
     * bottom.
     */
    private static final float SWEEP = 270f;

    /**
     * Called only from touch. setState never calls it.
     */
    public interface OnStateChanged {
        void onState(int state);
    }

    private int numberOfStates = 2;
    private int state;
    private OnStateChanged mListener;

    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectedMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Knob(Context context) {
        this(context, null);
    }

    public Knob(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Knob(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(Color.DKGRAY);
        markerPaint.setColor(Color.LTGRAY);
        selectedMarkerPaint.setColor(Color.WHITE);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setStrokeWidth(3 * density);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Does not touch state, so a state past the new last one stays until the next change.
     */
    public void setNumberOfStates(int numberOfStates) {
        this.numberOfStates = numberOfStates;
        invalidate();
    }

    /**
     * Not clamped and not reported. A value outside 0..numberOfStates-1 draws its marker outside
     * the sweep.
     */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setOnStateChanged(OnStateChanged listener) {
        mListener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setSelectedStateMarkerColor(int color) {
        selectedMarkerPaint.setColor(color);
        invalidate();
    }

    // Angle of a state in degrees, clockwise from 12 o'clock: state 0 is at -135, the last at 135.
    private float stateAngle(int s) {
        // With fewer than two states everything sits at the start, which avoids dividing by zero.
        if (numberOfStates < 2) {
            return -SWEEP / 2;
        }
        // For example, with 5 states, state 2 gives -135 + 270 * 2 / 4 = 0, straight up.
        return -SWEEP / 2 + SWEEP * s / (numberOfStates - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Fits the knob into the smaller of width and height.
        float radius = Math.min(cx, cy);
        float markerRadius = radius / 20;
        // The markers ring the edge; the knob itself sits inside them.
        float knobRadius = radius - markerRadius * 3;

        canvas.drawCircle(cx, cy, knobRadius, circlePaint);

        // Marker centres sit one marker radius in from the edge, so the markers touch it.
        float r = radius - markerRadius;
        for (int s = 0; s < numberOfStates; s++) {
            double a = Math.toRadians(stateAngle(s));
            canvas.drawCircle(cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)), markerRadius, markerPaint);
        }
        // The selected marker is drawn last, so close neighbours don't cover it.
        double a = Math.toRadians(stateAngle(state));
        canvas.drawCircle(cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)), markerRadius, selectedMarkerPaint);

        // The indicator runs from 40% to 90% of the knob's radius, along the selected state's
        // angle.
        canvas.drawLine(cx + (float) (knobRadius * 0.4 * Math.sin(a)), cy - (float) (knobRadius * 0.4 * Math.cos(a)),
                cx + (float) (knobRadius * 0.9 * Math.sin(a)), cy - (float) (knobRadius * 0.9 * Math.cos(a)),
                indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through, so down, move and up all set the state from the touch.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Angle of the touch around the centre, clockwise from 12 o'clock, held to the
                // knob's sweep. For example, a touch straight right of the centre (90 degrees) on
                // a 7-state knob gives (90 + 135) / 270 * 6 = 5.
                float angle = (float) Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                // A touch in the bottom gap snaps to the nearer end. Just right of straight down
                // gives the last state, just left gives state 0.
                angle = Math.max(-SWEEP / 2, Math.min(SWEEP / 2, angle));
                // With one state this is always 0. With none it is never above 0.
                int newState = Math.round((angle + SWEEP / 2) / SWEEP * (numberOfStates - 1));
                if (newState != state) {
                    state = newState;
                    invalidate();
                    if (mListener != null) {
                        mListener.onState(state);
                    }
                }
                break;
        }
        // Consumes every event while enabled, so the whole gesture comes here.
        return true;
    }
}

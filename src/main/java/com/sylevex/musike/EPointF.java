package com.sylevex.musike;

/** Immutable two-dimensional point. */
public class EPointF {

    private final float x;
    private final float y;

    public EPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the x-coordinate/magnitude for this point.
     */
    public float getX() {
        return x;
    }

    /**
     * Returns the y-coordinate/magnitude for this point.
     */
    public float getY() {
        return y;
    }

    /**
     * Element-wise x + t * p.x, y + t * p.y operation (like BLAS saxpy).
     */
    public EPointF plus(float t, EPointF p) {
        // Each operation returns a new point and leaves this one unchanged; for example,
        // (1,2).plus(2,(3,4)) gives (7,10).
        return new EPointF(x + p.x * t, y + t * p.y);
    }

    /** Element-wise p.x + x, p.y + y operation. */
    public EPointF plus(EPointF p) {
        return plus(1f, p);
    }

    /** Element-wise x - t * p.x, y - t * p.y operation (like BLAS saxpy). */
    public EPointF minus(float t, EPointF p) {
        // For example, (5,5).minus(2,(1,2)) gives (3,1).
        return new EPointF(x - p.x * t, y - t * p.y);
    }

    /** Element-wise x - p.x, y - p.y operation. */
    public EPointF minus(EPointF p) {
        return minus(1f, p);
    }

    /** Element-wise x * t, y * t operation (like BLAS sscal). */
    public EPointF scaleBy(float t) {
        // For example, (2,3).scaleBy(0.5) gives (1,1.5).
        return new EPointF(x * t, t * y);
    }
}

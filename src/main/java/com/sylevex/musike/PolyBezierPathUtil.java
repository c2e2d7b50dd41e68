/*
 * Builds a smooth path through the knots by solving a tridiagonal linear system for each cubic
 * segment's first control point. Each second control point then follows from the next segment's
 * first control point.
 */
package com.sylevex.musike;

import android.graphics.Path;

import java.util.List;

/**
 * Builds a smooth path of cubic Bezier segments that passes through every knot, with
 * continuous first and second derivatives at the inner knots.
 */
public class PolyBezierPathUtil {

    public Path computePathThroughKnots(List<EPointF> knots) {
        Path path = new Path();
        int n = knots.size() - 1;
        // An empty list gives an empty path, and a single knot gives only a moveTo.
        if (n < 0)
            return path;
        path.moveTo(knots.get(0).getX(), knots.get(0).getY());
        if (n == 0)
            return path;
        if (n == 1) {
            // Two knots give a straight segment with control points at its thirds, so (0,0) to
            // (3,0) yields (1,0) and (2,0).
            EPointF p1 = knots.get(0).scaleBy(2).plus(knots.get(1)).scaleBy(1f / 3);
            EPointF p2 = p1.scaleBy(2).minus(knots.get(0));
            path.cubicTo(p1.getX(), p1.getY(), p2.getX(), p2.getY(), knots.get(1).getX(), knots.get(1).getY());
            return path;
        }

        // Solve the tridiagonal system for the first control point of each segment.
        float[] a = new float[n], b = new float[n], c = new float[n];
        EPointF[] r = new EPointF[n];
        a[0] = 0; b[0] = 2; c[0] = 1;
        r[0] = knots.get(0).plus(2, knots.get(1));
        for (int i = 1; i < n - 1; i++) {
            a[i] = 1; b[i] = 4; c[i] = 1;
            r[i] = knots.get(i).scaleBy(4).plus(2, knots.get(i + 1));
        }
        a[n - 1] = 2; b[n - 1] = 7; c[n - 1] = 0;
        r[n - 1] = knots.get(n - 1).scaleBy(8).plus(knots.get(n));

        // Forward elimination of the Thomas algorithm clears the sub-diagonal a; back substitution
        // below then gets p1 from the last row up.
        for (int i = 1; i < n; i++) {
            float m = a[i] / b[i - 1];
            b[i] = b[i] - m * c[i - 1];
            r[i] = r[i].minus(m, r[i - 1]);
        }
        EPointF[] p1 = new EPointF[n];
        p1[n - 1] = r[n - 1].scaleBy(1 / b[n - 1]);
        for (int i = n - 2; i >= 0; i--)
            p1[i] = r[i].minus(c[i], p1[i + 1]).scaleBy(1 / b[i]);

        for (int i = 0; i < n; i++) {
            // Mirroring the next first control point about the shared knot keeps tangents
            // continuous; the last segment instead takes the midpoint of its end knot and its own
            // p1.
            EPointF p2 = i < n - 1
                    ? knots.get(i + 1).scaleBy(2).minus(p1[i + 1])
                    : knots.get(n).plus(p1[n - 1]).scaleBy(0.5f);
            path.cubicTo(p1[i].getX(), p1[i].getY(), p2.getX(), p2.getY(),
                    knots.get(i + 1).getX(), knots.get(i + 1).getY());
        }
        return path;
    }
}

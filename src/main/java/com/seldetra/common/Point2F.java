/*
 * Extends PointF with angle, radius and in-place subtraction helpers for treating the point as a
 * vector.
 */
package com.seldetra.common;

import android.graphics.PointF;

public class Point2F extends PointF {
    public Point2F() {
    }

    public Point2F(final float x, final float y) {
        super(x, y);
    }

    public Point2F(final PointF pt) {
        super(pt.x, pt.y);
    }

    // Angle from the positive x axis, in [0, 2*pi]
    public final double getAngle() {
        final double twicePi = 6.28318530717958647692;

        // For (0, -1), length is 1 and acos(0) is pi/2, and y < 0 gives 2*pi - pi/2 = 3*pi/2. A
        // zero vector yields pi/2.
        final float length = this.length();
        final double d =
                Math.acos(length == 0.0F ? 0.0F : this.x / length);
        return y < 0.0F ?
                twicePi - d : d;
    }

    public final boolean isWithinRadius(final float radius) {
        // Comparing squares avoids a square root. A point exactly on the radius counts as within.
        return x * x + y * y <= radius * radius;
    }

    public final void subtract(final PointF pointf) {
        this.x -= pointf.x;
        this.y -= pointf.y;
    }
}

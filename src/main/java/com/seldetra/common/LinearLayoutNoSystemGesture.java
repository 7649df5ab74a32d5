/*
 * Marks the entire area of this LinearLayout as excluded from system gestures. After each layout
 * where FileUtils.isAtLeastQ() holds, it refreshes the exclusion rectangle whenever the view's
 * size differs from the last recorded size.
 */
package com.seldetra.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.http.FileUtils;

public class LinearLayoutNoSystemGesture extends LinearLayout {

    public LinearLayoutNoSystemGesture(
            final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Last size used for the exclusion rectangle. Both start at 0, so the first layout with a
     * nonzero size installs it.
     */
    public int lastWidth;
    public int lastHeight;

    @Override
    public final void onLayout(
            final boolean changed,
            final int left,
            final int top,
            final int right,
            final int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        if (FileUtils.isAtLeastQ()) {
            // Size comes from the layout bounds, e.g. left 10 and right 310 give width 300.
            final int width = right - left;
            final int height = bottom - top;
            if (width != lastWidth || height != lastHeight) {
                lastWidth = width;
                lastHeight = height;
                // Exclude the whole layout from system gestures
                final ArrayList<Rect> rects = new ArrayList<>();
                // The rectangle is in this view's own coordinates, so it starts at 0,0 wherever
                // the layout sits in its parent.
                rects.add(new Rect(0, 0, lastWidth, lastHeight));
                setSystemGestureExclusionRects(rects);
            }
        }
    }
}

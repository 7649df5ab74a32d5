/*
 * TextView that tints all four compound drawables with a color read from the first
 * FilteredTextView attribute, when that attribute is present.
 */
package com.seldetra.sleipnir;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.http.ViewUtils;

public class FilteredTextView extends TextView {
    /**
     * -1 is 0xFFFFFFFF. It keeps that value when the attribute is absent.
     */
    public int filterColor = -1;

    public FilteredTextView(final Context context, final AttributeSet attr) {
        super(context, attr);
        final TypedArray a = context.obtainStyledAttributes(attr, R.styleable.FilteredTextView, 0, 0);
        // Index 0 is the first attribute declared in R.styleable.FilteredTextView.
        if (a.hasValue(0)) {
            filterColor = a.getColor(0, 0);
            // The array holds the left, top, right and bottom drawables. Empty slots are null and
            // are skipped.
            final Drawable[] dList = getCompoundDrawables();
            if (dList[0] != null) {
                dList[0].setColorFilter(filterColor, ViewUtils.TINT_MODE);
            }
            if (dList[1] != null) {
                dList[1].setColorFilter(filterColor, ViewUtils.TINT_MODE);
            }
            if (dList[2] != null) {
                dList[2].setColorFilter(filterColor, ViewUtils.TINT_MODE);
            }
            if (dList[3] != null) {
                dList[3].setColorFilter(filterColor, ViewUtils.TINT_MODE);
            }
            // Re-sets the drawables with their intrinsic bounds after tinting.
            this.setCompoundDrawablesWithIntrinsicBounds(dList[0], dList[1], dList[2], dList[3]);
        }
        a.recycle();
    }
}

/*
 * Caps each measure spec passed to LinearLayout's own measuring at maxWidth and maxHeight, so
 * children are laid out inside the bounded size; the two fields are read on every measure pass, so
 * set them before layout or request layout again.
 */
package com.seldetra.sleipnir.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that is never measured larger than maxWidth by maxHeight pixels (0: no bound).
 */
public class BoundedLinearLayout extends LinearLayout {
    public int maxWidth;
    public int maxHeight;

    public BoundedLinearLayout(Context context) {
        super(context);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(bound(widthMeasureSpec, maxWidth), bound(heightMeasureSpec, maxHeight));
    }

    /**
     * Any max of zero or less leaves the spec unchanged; otherwise the mode is kept and the size
     * is lowered, e.g. EXACTLY 900 with max 600 gives EXACTLY 600, while AT_MOST 400 stays AT_MOST
     * 400.
     */
    static int bound(int spec, int max) {
        if (max <= 0) {
            return spec;
        }
        int mode = View.MeasureSpec.getMode(spec);
        int size = View.MeasureSpec.getSize(spec);
        // An unspecified spec carries no usable size, so it becomes AT_MOST max: the layout may
        // still be smaller, never larger.
        if (mode == View.MeasureSpec.UNSPECIFIED) {
            return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
    }
}

/*
 * LinearLayout that tracks whether AppUtils reports a tablet and calls its TabletChangeListener
 * when that answer flips. The value is taken at construction and rechecked after each
 * configuration change and each measure pass.
 */
package com.seldetra.sleipnir.aboutblank;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.http.AppUtils;

import app.speeddial.TabletChangeListener;

public class LinearLayoutForAboutBlank extends LinearLayout {

    @SuppressWarnings("unused")
    public LinearLayoutForAboutBlank(
            final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutForAboutBlank(final Context context) {
        super(context);
    }

    /**
     * Field initializers run after the LinearLayout constructor, so this holds the answer at
     * creation time.
     */
    public boolean isTablet = AppUtils.isTablet();

    @Override
    public final void onConfigurationChanged(
            final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkIsTablet();
    }

    @Override
    public final void onMeasure(
            final int widthMeasureSpec,
            final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        checkIsTablet();
    }

    private void checkIsTablet() {
        final boolean newIsTablet = AppUtils.isTablet();
        // The listener fires only on a change, so repeated measure passes with the same answer
        // stay silent. With no listener set, the new value is still recorded.
        if (isTablet != newIsTablet) {
            isTablet = newIsTablet;
            final TabletChangeListener listener = tabletChangeListener;
            if (listener != null) {
                listener.onTabletChanged();
            }
        }
    }

    /**
     * Optional. Set through setIsTabletChangeListener, and may stay null.
     */
    public TabletChangeListener tabletChangeListener;

    public void setIsTabletChangeListener(
            final TabletChangeListener listener) {
        tabletChangeListener = listener;
    }
}

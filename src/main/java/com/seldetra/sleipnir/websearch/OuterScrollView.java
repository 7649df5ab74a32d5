/*
 * A ScrollView that hands a gesture to its content view when the gesture begins over it, instead
 * of handling the gesture itself. Each down event records the raw Y and sets touchInside, which
 * routes every later event of the gesture. A move beyond the touch slop hides the keyboard once
 * per gesture. contentView must be set before the first touch.
 */
package com.seldetra.sleipnir.websearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import app.http.AppUtils;
import app.media.AppController;

public class OuterScrollView extends ScrollView {
    public static final AppController appController = AppController.INSTANCE;
    public View contentView;
    public float lastTouchY;
    public boolean dragging;
    public boolean touchInside;

    public OuterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                dragging = false;
                int[] savedWebViewLocation = new int[2];
                contentView.getLocationOnScreen(savedWebViewLocation);
                // Only vertical bounds count: with the content at screen Y 300 and 500 high, a
                // touch at raw Y 800 is inside and one at 801 is outside.
                touchInside = savedWebViewLocation[1] <= ev.getRawY() && ev.getRawY() <= ((float) (savedWebViewLocation[1] + contentView.getHeight()));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(lastTouchY - ev.getRawY()) > ((float) ViewConfiguration.get(AppUtils.appContext).getScaledTouchSlop())) {
                    dragging = true;
                    AppUtils.hideKeyboard(appController.currentActivity().getCurrentFocus());
                    break;
                } else {
                    break;
                }
        }
        // Touches that started inside the content view go to it in its own coordinates.
        if (touchInside) {
            int[] containerLocation = new int[2];
            getLocationOnScreen(containerLocation);
            int[] webViewLocation = new int[2];
            contentView.getLocationOnScreen(webViewLocation);
            // Shifting by this view's screen position minus the content's turns coordinates
            // relative to this view into coordinates relative to contentView.
            ev.offsetLocation(containerLocation[0] - webViewLocation[0], containerLocation[1] - webViewLocation[1]);
            contentView.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}

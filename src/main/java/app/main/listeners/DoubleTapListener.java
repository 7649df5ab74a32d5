/*
 * Routes double taps by type; the container's class must match the type, or the cast throws.
 */
package app.main.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.seldetra.sleipnir.tab.GestureWebView;
import com.seldetra.sleipnir.tab.WebTab;

public final class DoubleTapListener
        extends GestureDetector.SimpleOnGestureListener {

    public final int type;

    public final ViewGroup container;

    public DoubleTapListener(final int type, final ViewGroup container) {
        this.type = type;
        this.container = container;
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e) {
        switch (type) {
        // Type 0 expects a TouchBlockingFrame and consumes the tap after forwarding it to that
        // frame's tab.
        case 0:
            ((TouchBlockingFrame) container).tab.forwardTouch(e);
            return true;
        // Any other type expects a GestureWebView, hands the tap to WebTab.onVideoTouch and
        // returns false, leaving it unconsumed.
        default:
            WebTab.onVideoTouch(((GestureWebView) container).touchState.tab, e);
            return false;
        }
    }

}

/*
 * Turns a directional swipe into a forward navigation on the active tab. It passes 1 to
 * TabGesture, whose final onStart calls goForward and whose onEnd shows the forward image. It
 * mirrors BackForwardGesture variant for variant, with the same dead zones, angle ranges and
 * active areas. Each kind, however, answers to the opposite settings string and checks
 * canGoForward. So under GESTURE_BACK_FORWARD, horizontal kind 1 here and kind 0 there are enabled
 * together and split the two directions between forward and back.
 */
package app.gesture;

import android.graphics.Rect;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.tab.TabManager;

import app.browser.overlay.OverlayLayer;
import app.http.AppUtils;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;

public final class ForwardBackGesture extends TabGesture
{
    public final int kind3;

    public ForwardBackGesture(OverlayLayer overlayLayer, int kind3)
    {
        // The dead zone depends on the kind: edgeWidth for edge kinds 2 and 3, tapSlop for
        // vertical kinds 4 and 5, and edgeHitSlop otherwise.
        super(overlayLayer, (kind3 == 2 || kind3 == 3) ? PagerTouchHandler.edgeWidth : (kind3 == 4 || kind3 == 5) ? PagerTouchHandler.tapSlop : PagerTouchHandler.edgeHitSlop, 1);
        this.kind3 = kind3;
        buildPages();
    }

    @Override
    public final boolean isEnabled(boolean allowed) {
        switch (kind3) {
        case 0:
            // Even kinds require GESTURE_FORWARD_BACK and odd kinds GESTURE_BACK_FORWARD, the
            // reverse of BackForwardGesture; horizontal kinds read the secondary setting.
            return (allowed && Constants.defaultInstance.horizontalGestureEnabled.getValue() && "GESTURE_FORWARD_BACK".equals(PagerTouchHandler.getSecondaryGesture()));
        case 1:
            return (allowed && Constants.defaultInstance.horizontalGestureEnabled.getValue() && "GESTURE_BACK_FORWARD".equals(PagerTouchHandler.getSecondaryGesture()));
        case 2:
            // Edge kinds read the primary setting, gated by edgeGestureEnabled.
            return (allowed && Constants.defaultInstance.edgeGestureEnabled.getValue() && "GESTURE_FORWARD_BACK".equals(PagerTouchHandler.getPrimaryGesture()));
        case 3:
            return (allowed && Constants.defaultInstance.edgeGestureEnabled.getValue() && "GESTURE_BACK_FORWARD".equals(PagerTouchHandler.getPrimaryGesture()));
        case 4:
            if(allowed) {
                AppSettings settings = Constants.defaultInstance;
                if(settings.verticalGestureEnabled.getValue()) {
                    AppController appController = PagerTouchHandler.controller;
                    if("GESTURE_FORWARD_BACK".equals(settings.verticalGestureAction.getValue()))
                        return true;
                }
            }
            return false;
        }
        // Kinds above 4 use the vertical setting and need GESTURE_BACK_FORWARD.
        if(allowed) {
            AppSettings settings = Constants.defaultInstance;
            if(settings.verticalGestureEnabled.getValue()) {
                AppController appController = PagerTouchHandler.controller;
                if("GESTURE_BACK_FORWARD".equals(settings.verticalGestureAction.getValue()))
                    return true;
            }
        }
        return false;
    }

    @Override
    public final void buildRanges(MultiStore store) {
        switch (kind3) {
        case 0:
            store.addLeftRange(135.0D, 225.0D);
            return;
        case 1:
            // Kind 1 accepts 315 to 45 degrees, a range that wraps through 0.
            store.addLeftRange(315.0D, 45.0D);
            return;
        case 2:
            store.addLeftRange(150.0D, 210.0D);
            return;
        case 3:
            store.addLeftRange(330.0D, 30.0D);
            return;
        case 4:
            AppController appController = PagerTouchHandler.controller;
            // Vertical kinds chain two strokes, with a setLastRange call between them.
            store.addLeftRange(45.0D, 105.0D);
            store.setLastRange(225.0D, 270.0D);
            store.addLeftRange(165.0D, 225.0D);
            return;
        }
        AppController appController = PagerTouchHandler.controller;
        store.addLeftRange(60.0D, 135.0D);
        store.setLastRange(270.0D, 315.0D);
        store.addLeftRange(315.0D, 15.0D);
    }

    @Override
    public final boolean isActiveAt(Point2F point, Rect bounds, Rect inset) {
        switch (kind3) {
        case 0:
            return true;
        case 1:
            return true;
        case 2:
            // Edge kinds are only active while the active tab isAtStart.
            return TabManager.instance.getActiveTab().isAtStart();
        case 3:
            return TabManager.instance.getActiveTab().isAtStart();
        case 4:
            return true;
        }
        return true;
    }

    @Override
    public final boolean canTrigger(Point2F point, Rect bounds) {
        switch (kind3) {
        case 0:
            // Kind 0 needs forward history and a touch within 24 dp of the right edge of bounds;
            // kind 1 needs the same at the left edge.
            return (TabManager.instance.getActiveTab().canGoForward()) && (point.x >= bounds.right - AppUtils.dpToPx(24));
        case 1:
            return (TabManager.instance.getActiveTab().canGoForward()) && (point.x <= AppUtils.dpToPx(24) + bounds.left);
        case 2:
            // Edge kinds 2 and 3 test scroll position instead: kind 2 needs the page scrolled to
            // the end, kind 3 scrolled to the left.
            return (TabManager.instance.getActiveTab().canGoForward()) && (TabManager.instance.getActiveTab().isScrolledToEnd());
        case 3:
            return (TabManager.instance.getActiveTab().canGoForward()) && (TabManager.instance.getActiveTab().isScrolledToLeft());
        }
        // Vertical kinds need only forward history.
        return TabManager.instance.getActiveTab().canGoForward();
    }
}

/*
 * Turns a directional swipe into a back navigation on the active tab. The constructor passes 0 to
 * TabGesture, whose final onStart calls goBack and whose onEnd shows the back image. The kind
 * given to the constructor picks one of six variants, and every override here switches on it: 0
 * and 1 are horizontal swipes, 2 and 3 edge swipes, and 4 and above vertical swipes. Within each
 * pair the two kinds answer to opposite settings strings, so the user's GESTURE_BACK_FORWARD or
 * GESTURE_FORWARD_BACK choice decides which direction goes back, and ForwardBackGesture takes the
 * other direction. A swipe fires only when canTrigger finds a tab that can go back.
 */
package app.gesture;

import android.graphics.Rect;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.tab.TabManager;

import app.http.AppUtils;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.browser.overlay.OverlayLayer;

public final class BackForwardGesture extends TabGesture
{
    public final int kind2;

    public BackForwardGesture(OverlayLayer overlayLayer, int kind)
    {
        // Kinds 2 and 3 take edgeWidth, kinds 4 and 5 take tapSlop, and every other kind takes
        // edgeHitSlop. The value goes to the superclass constructor before kind2 is set, so it is
        // chosen from the argument.
        super(overlayLayer, (kind == 2 || kind == 3) ? PagerTouchHandler.edgeWidth : (kind == 4 || kind == 5) ? PagerTouchHandler.tapSlop : PagerTouchHandler.edgeHitSlop, 0);
        // Assigned ahead of buildPages() so that kind2 already holds the variant when the page set
        // is built.
        kind2 = kind;
        buildPages();
    }

    @Override
    public final boolean isEnabled(boolean allowed) {
        boolean bool = false;
        switch (kind2) {
        case 0:
            // Horizontal kinds need horizontalGestureEnabled and read the secondary gesture
            // setting: kind 0 answers to GESTURE_BACK_FORWARD and kind 1 to GESTURE_FORWARD_BACK.
            return (allowed && Constants.defaultInstance.horizontalGestureEnabled.getValue() && "GESTURE_BACK_FORWARD".equals(PagerTouchHandler.getSecondaryGesture()));
        case 1:
            return (allowed && Constants.defaultInstance.horizontalGestureEnabled.getValue() && "GESTURE_FORWARD_BACK".equals(PagerTouchHandler.getSecondaryGesture()));
        case 2:
            // Edge kinds use edgeGestureEnabled and the primary gesture setting, with the same
            // even/odd pairing.
            return (allowed && Constants.defaultInstance.edgeGestureEnabled.getValue() && "GESTURE_BACK_FORWARD".equals(PagerTouchHandler.getPrimaryGesture()));
        case 3:
            return (allowed && Constants.defaultInstance.edgeGestureEnabled.getValue() && "GESTURE_FORWARD_BACK".equals(PagerTouchHandler.getPrimaryGesture()));
        case 4:
            if(allowed) {
                AppSettings settings = Constants.defaultInstance;
                if(settings.verticalGestureEnabled.getValue()) {
                    AppController appController = PagerTouchHandler.controller;
                    // Vertical kinds compare verticalGestureAction instead: kind 4 needs
                    // GESTURE_BACK_FORWARD, and every kind above 4 needs GESTURE_FORWARD_BACK.
                    if("GESTURE_BACK_FORWARD".equals(settings.verticalGestureAction.getValue()))
                        bool = true;
                }
            }
            return bool;
        default:
            if(allowed) {
                AppSettings settings = Constants.defaultInstance;
                if(settings.verticalGestureEnabled.getValue()) {
                    AppController appController = PagerTouchHandler.controller;
                    if("GESTURE_FORWARD_BACK".equals(settings.verticalGestureAction.getValue()))
                        bool = true;
                }
            }
            return bool;
        }
    }

    @Override
    public final void buildRanges(MultiStore store) {
        switch (kind2) {
        case 0:
            // Angles are in degrees, and one stroke between 135 and 225 is enough for kind 0.
            store.addLeftRange(135.0D, 225.0D);
            return;
        case 1:
            // 315 to 45 wraps through 0, covering the direction opposite to kind 0.
            store.addLeftRange(315.0D, 45.0D);
            return;
        case 2:
            // Edge variants accept a narrower 60-degree window than the 90-degree horizontal ones.
            store.addLeftRange(150.0D, 210.0D);
            return;
        case 3:
            store.addLeftRange(330.0D, 30.0D);
            return;
        case 4:
            AppController appController = PagerTouchHandler.controller;
            // Vertical kinds describe a path of two addLeftRange strokes, with setLastRange
            // applied between them.
            store.addLeftRange(45.0D, 105.0D);
            store.setLastRange(225.0D, 270.0D);
            store.addLeftRange(165.0D, 225.0D);
            return;
        default:
            appController = PagerTouchHandler.controller;
            store.addLeftRange(60.0D, 135.0D);
            store.setLastRange(270.0D, 315.0D);
            store.addLeftRange(315.0D, 15.0D);
            return;
        }
    }

    @Override
    public final boolean isActiveAt(Point2F point, Rect bounds, Rect inset) {
        switch (kind2) {
        case 0:
            return true;
        case 1:
            return true;
        case 2:
            // Edge kinds count as active only while the active tab reports isAtStart; all other
            // kinds are active anywhere.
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
        switch (kind2) {
        case 0:
            // Kind 0 also needs the touch within 24 dp of the right edge of bounds. If dpToPx(24)
            // gives 72 and bounds.right is 1080, x must be at least 1008.
            return (TabManager.instance.getActiveTab().canGoBack()) && (point.x >= bounds.right - AppUtils.dpToPx(24));
        case 1:
            // Kind 1 mirrors this at the left edge: x may be no greater than bounds.left plus 24
            // dp.
            return (TabManager.instance.getActiveTab().canGoBack()) && (point.x <= AppUtils.dpToPx(24) + bounds.left);
        case 2:
            // Edge kinds test the page's scroll state instead of the touch position.
            return (TabManager.instance.getActiveTab().canGoBack()) && (TabManager.instance.getActiveTab().isScrolledToEnd());
        case 3:
            return (TabManager.instance.getActiveTab().canGoBack()) && (TabManager.instance.getActiveTab().isScrolledToLeft());
        }
        // Vertical kinds only need back history.
        return TabManager.instance.getActiveTab().canGoBack();
    }
}

/*
 * Paging gesture toward the previous tab, in one of two modes. Mode 0 follows the horizontal
 * gesture setting, needs a touch within 24dp of the window's left edge, and accepts angles from
 * 315 to 45 degrees. Any other mode follows the edge gesture setting, needs the active tab
 * scrolled to its left, and accepts 330 to 30 degrees. Both modes also need a tab before the
 * active one in the active group.
 */
package app.gesture;

import android.graphics.Rect;

import app.browser.overlay.OverlayLayer;
import app.http.AppUtils;
import app.media.Constants;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;

public final class LeftEdgeSwipe extends TabGesture {

    public final int mode;

    public LeftEdgeSwipe(OverlayLayer host, int mode) {
        // Only mode 1 uses edgeWidth (84dp) as the threshold. Every other mode, including 0, uses
        // edgeHitSlop (50dp).
        super(host, mode == 1 ? PagerTouchHandler.edgeWidth : PagerTouchHandler.edgeHitSlop, 3);
        this.mode = mode;
        // buildPages runs after mode is assigned, because buildRanges and isEnabled switch on
        // mode.
        buildPages();
    }

    @Override
    public final void buildRanges(MultiStore store) {
        switch (mode) {
            // This range wraps past zero: 315 to 45 degrees becomes about 5.50 to 0.79 radians, so
            // it matches angles on both sides of zero.
            case 0 -> store.addLeftRange(315, 45);
            default -> store.addLeftRange(330, 30);
        }
    }

    @Override
    public final boolean isEnabled(boolean master) {
        return switch (mode) {
            // The gesture is enabled only when the master flag, the mode's own switch and a paging
            // action choice are all set.
            case 0 -> master && Constants.defaultInstance.horizontalGestureEnabled.getValue() && "GESTURE_TOUCH_PAGING".equals(PagerTouchHandler.getSecondaryGesture());
            default -> master && Constants.defaultInstance.edgeGestureEnabled.getValue() && "GESTURE_TOUCH_PAGING".equals(PagerTouchHandler.getPrimaryGesture());
        };
    }

    @Override
    public final boolean canTrigger(Point2F point, Rect windows) {
        return switch (mode) {
            case 0 -> {
                final TabManager tabManager = TabManager.instance;
                final TabGroup tabGroup = tabManager.activeGroup;
                final int activeIndex = tabGroup.tabs.indexOf(tabManager.getActiveTab());
                // A negative index means the active tab is not in the group, which refuses the
                // gesture. For the first tab, the result depends on getTab returning null at -1.
                final Tab prevTab = activeIndex < 0 ? null : tabGroup.getTab(activeIndex - 1);
                // The strip is measured from windows.left and includes its boundary. If dpToPx(24)
                // gives 72 and left is 0, then x = 72 still qualifies.
                yield prevTab != null && point.x <= windows.left + AppUtils.dpToPx(24);
            }
            default -> {
                final TabManager tabManager = TabManager.instance;
                final TabGroup tabGroup = tabManager.activeGroup;
                final int activeIndex = tabGroup.tabs.indexOf(tabManager.getActiveTab());
                final Tab prevTab = activeIndex < 0 ? null : tabGroup.getTab(activeIndex - 1);
                yield prevTab != null && TabManager.instance.getActiveTab().isScrolledToLeft();
            }
        };
    }

    @Override
    public final boolean isActiveAt(Point2F point, Rect window, Rect insets) {
        return switch (mode) {
            case 0 -> true;
            // Non-zero modes stay active only while the active tab reports isAtStart; mode 0 adds
            // no condition.
            default -> TabManager.instance.getActiveTab().isAtStart();
        };
    }

}

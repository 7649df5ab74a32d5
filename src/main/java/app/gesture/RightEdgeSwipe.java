/*
 * Paging gesture toward the next tab, mirroring LeftEdgeSwipe. Mode 0 follows the horizontal
 * gesture setting, needs a touch within 24dp of the window's right edge, and accepts angles from
 * 135 to 225 degrees. Any other mode follows the edge gesture setting, needs the active tab
 * scrolled to its end, and accepts 150 to 210 degrees. Both modes also need a tab after the active
 * one in the active group.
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

public final class RightEdgeSwipe extends TabGesture {

    public final int mode;

    public RightEdgeSwipe(OverlayLayer host, int mode) {
        // Only mode 1 uses edgeWidth (84dp); every other mode uses edgeHitSlop (50dp). The last
        // argument is 2, where LeftEdgeSwipe passes 3.
        super(host, mode == 1 ? PagerTouchHandler.edgeWidth : PagerTouchHandler.edgeHitSlop, 2);
        this.mode = mode;
        // buildPages runs after mode is set, because both buildRanges and isEnabled switch on
        // mode.
        buildPages();
    }

    //ストアに登録する回転角の範囲を追加
    @Override
    public final void buildRanges(MultiStore store) {
        switch (mode) {
            // This range does not wrap: 135 to 225 degrees is about 2.36 to 3.93 radians, centred
            // on π. It is added as kind 0, so it is not a wildcard.
            case 0 -> store.addLeftRange(135, 225);
            default -> store.addLeftRange(150, 210);
        }
    }

    //ジェスチャーが有効かどうかのフラグ値を取得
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
                // activeIndex + 1 is queried even for the last tab. The gesture is allowed only
                // when getTab returns a tab at that index.
                final Tab nextTab = activeIndex < 0 ? null : tabGroup.getTab(activeIndex + 1);
                // The boundary counts as inside. If dpToPx(24) gives 72 and the right edge is
                // 1080, x must be at least 1008.
                yield nextTab != null && point.x >= windows.right - AppUtils.dpToPx(24);
            }
            default -> {
                final TabManager tabManager = TabManager.instance;
                final TabGroup tabGroup = tabManager.activeGroup;
                final int activeIndex = tabGroup.tabs.indexOf(tabManager.getActiveTab());
                final Tab nextTab = activeIndex < 0 ? null : tabGroup.getTab(activeIndex + 1);
                yield nextTab != null && TabManager.instance.getActiveTab().isScrolledToEnd();
            }
        };
    }

    @Override
    public final boolean isActiveAt(Point2F point, Rect window, Rect insets) {
        return switch (mode) {
            case 0 -> true;
            // Other modes require the active tab's isAtStart to hold; mode 0 always passes.
            default -> TabManager.instance.getActiveTab().isAtStart();
        };
    }

}

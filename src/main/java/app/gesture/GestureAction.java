/*
 * Maps nine gesture kinds to browser actions. The kind chooses the dead zone, timeout, settings
 * flag, stroke path, trigger area, action and end image. The constructor sizes the dead zone and
 * timeout from the kind and then calls buildPages(). GestureMoveTask follows the strokes from
 * buildRanges and consults isActiveAt; onStart performs the action and onEnd sets an image id on
 * host. Kinds 0 and 1 toggle fullscreen and count as edge gestures; kind 0 works only in
 * fullscreen and kind 1 only outside it, so at most one of them applies at a time.
 */
package app.gesture;

import android.graphics.Rect;

import util.BackgroundExecutor;

import app.actionable.ActionableType;
import app.bookmark.Ids;
import app.browser.overlay.OverlayLayer;
import app.http.AppUtils;
import app.media.Constants;
import app.ui.TabStack;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.BackgroundTask;
import com.seldetra.sleipnir.tab.TabManager;

import java.util.ArrayList;

public final class GestureAction extends PagingGesture
{
    public final int kind;

    public GestureAction(OverlayLayer overlayLayer, int kind2)
    {
        // Kind 2 uses flingSlop, kinds 5 and 6 use minSwipe, and the rest use tapSlop. Kinds 2, 5,
        // 6 and 8 get a 2000 timeout and the others 1000; GestureMoveTask compares this with the
        // time since the first point before accepting a new stroke.
        super(overlayLayer, (kind2 == 2) ? PagerTouchHandler.flingSlop : (kind2 == 5 || kind2 == 6) ? PagerTouchHandler.minSwipe : PagerTouchHandler.tapSlop, (kind2 == 2 || kind2 == 5 || kind2 == 6 || kind2 == 8) ? 2000L : 1000L);
        // Assigned before buildPages() so the kind is known when the page set is built.
        kind = kind2;
        buildPages();
    }

    @Override
    public final boolean isEnabled(boolean allowed)
    {
        switch (kind) {
        case 0:
            // Because && binds tighter than ||, swipeFallbackEnabled on its own enables kind 0,
            // even when allowed is false.
            return (allowed && Constants.defaultInstance.swipeEnabled.getValue() || Constants.defaultInstance.swipeFallbackEnabled.getValue());
        case 1:
            // Every other kind needs allowed plus its own flag; kind 8 and any higher value fall
            // to fullscreenEnabled.
            return (allowed && Constants.defaultInstance.swipeEnabled.getValue());
        case 2:
            return (allowed && Constants.defaultInstance.nextTabEnabled.getValue());
        case 3:
            return (allowed && Constants.defaultInstance.previousTabEnabled.getValue());
        case 4:
            return (allowed && Constants.defaultInstance.tabListEnabled.getValue());
        case 5:
            return (allowed && Constants.defaultInstance.tabPreviewEnabled.getValue());
        case 6:
            return (allowed && Constants.defaultInstance.closeTabEnabled.getValue());
        case 7:
            return (allowed && Constants.defaultInstance.reloadEnabled.getValue());
        default:
            return (allowed && Constants.defaultInstance.fullscreenEnabled.getValue());
        }
    }

    @Override
    public final void buildRanges(MultiStore store)
    {
        switch (kind) {
        case 0:
            // Kinds 0 and 1 are single diagonal strokes, 195 to 255 and 15 to 75 degrees, pointing
            // opposite ways.
            store.addLeftRange(195.0D, 255.0D);
            return;
        case 1:
            store.addLeftRange(15.0D, 75.0D);
            return;
        case 2:
            // Kind 2 is the longest path: four addLeftRange strokes alternating with setLastRange
            // calls, with the 210–285 and 330–45 pair repeated.
            store.addLeftRange(210.0D, 285.0D);
            store.setLastRange(45.0D, 90.0D);
            store.addLeftRange(330.0D, 45.0D);
            store.setLastRange(180.0D, 210.0D);
            store.addLeftRange(210.0D, 285.0D);
            store.setLastRange(45.0D, 90.0D);
            store.addLeftRange(330.0D, 45.0D);
            return;
        case 3:
            store.addLeftRange(225.0D, 285.0D);
            store.setLastRange(45.0D, 90.0D);
            store.addLeftRange(345.0D, 45.0D);
            return;
        case 4:
            store.addLeftRange(240.0D, 315.0D);
            store.setLastRange(90.0D, 135.0D);
            store.addLeftRange(135.0D, 195.0D);
            return;
        case 5:
            ((ArrayList) store.target).add(new AnyRange());
            store.addRightRange(315.0D, 0.0D);
            store.addRightRange(225.0D, 315.0D);
            store.addRightRange(135.0D, 225.0D);
            store.addRightRange(45.0D, 135.0D);
            // store.index takes the last position in target at this point, marking where the chain
            // splits; kind 6 sets it after two rounds of four ranges instead of one.
            store.index = (((ArrayList) store.target).size() - 1);
            store.addRightRange(315.0D, 45.0D);
            store.addRightRange(225.0D, 315.0D);
            store.addRightRange(135.0D, 225.0D);
            return;
        case 6:
            ((ArrayList) store.target).add(new AnyRange());
            store.addRightRange(315.0D, 0.0D);
            store.addRightRange(225.0D, 315.0D);
            store.addRightRange(135.0D, 225.0D);
            store.addRightRange(45.0D, 135.0D);
            store.addRightRange(315.0D, 45.0D);
            store.addRightRange(225.0D, 315.0D);
            store.addRightRange(135.0D, 225.0D);
            store.addRightRange(45.0D, 135.0D);
            store.index = (((ArrayList) store.target).size() - 1);
            store.addRightRange(315.0D, 45.0D);
            store.addRightRange(225.0D, 315.0D);
            store.addRightRange(135.0D, 225.0D);
            store.addRightRange(45.0D, 135.0D);
            return;
        case 7:
            // Kind 7 is three 90-degree strokes: 225 to 315, 315 to 45, and 45 to 135.
            store.addLeftRange(225.0D, 315.0D);
            store.addLeftRange(315.0D, 45.0D);
            store.addLeftRange(45.0D, 135.0D);
            return;
        default:
            // The default kind goes 195 to 255, then 285 to 30 across 0, then back to 195 to 255.
            store.addLeftRange(195.0D, 255.0D);
            store.addLeftRange(285.0D, 30.0D);
            store.addLeftRange(195.0D, 255.0D);
            return;
        }
    }

    @Override
    public final boolean isActiveAt(Point2F point, Rect bounds, Rect inset) {
        switch (kind) {
        case 0:
            // Kind 0 needs fullscreen and a point near the edge of inset, within 220 dp on
            // tablets and 250 dp otherwise. Kind 1 needs it off and uses 210 dp off
            // tablets. All other kinds are always active.
            return (PagerTouchHandler.controller.mainActivity.fullscreen && PagerTouchHandler.isNearEdge(point, inset, true, false, AppUtils.dpToPx(AppUtils.isTablet() ? 220 : 250)));
        case 1:
            return (!PagerTouchHandler.controller.mainActivity.fullscreen && PagerTouchHandler.isNearEdge(point, inset, false, true, AppUtils.dpToPx(AppUtils.isTablet() ? 220 : 210)));
        default:
            return true;
        }
    }

    @Override
    public final void onStart() {
        switch (kind) {
        case 0:
        case 1:
            // Both fullscreen kinds run the same action; which of them can fire depends on the
            // current fullscreen state.
            ActionableType.FULLSCREEN.perform();
            return;
        case 2:
            // Kind 2 asks the active group to confirm closing, and kind 3 asks the active tab.
            TabManager.instance.activeGroup.confirmClose(true, null);
            return;
        case 3:
            TabManager.instance.getActiveTab().confirmClose();
            return;
        case 4:
            TabGroup tabGroup = TabManager.instance.activeGroup;
            // Kind 4 builds a new tab in the active group with an id from Ids.nextId, loads the
            // home page and selects the tab.
            Tab tab = tabGroup.createTab(Ids.nextId(1, tabGroup));
            tab.loadHomePage();
            tab.select();
            return;
        case 5:
            TabManager.instance.getActiveTab().model.showHistory();
            return;
        case 6:
            TabManager.instance.activeGroup.updateTabColors();
            return;
        case 7:
            TabManager manager = TabManager.instance;
            TabStack dispatcher = manager.backupHelper;
            TabGroup tabGroup2 = manager.activeGroup;
            ((BackgroundExecutor) dispatcher.executor).execute(new BackgroundTask(dispatcher, 2, tabGroup2));
            return;
        default:
            // Any other kind starts a web search with an empty query.
            PagerTouchHandler.controller.mainActivity.startWebSearch("");
            return;
        }
    }

    @Override
    public final boolean canTrigger(Point2F point, Rect bounds) {
        switch (kind) {
        case 0:
            // canTrigger checks the same distances as isActiveAt, but against bounds rather than
            // inset and with the two isNearEdge flags swapped.
            return (PagerTouchHandler.controller.mainActivity.fullscreen && PagerTouchHandler.isNearEdge(point, bounds, false, true, AppUtils.dpToPx(AppUtils.isTablet() ? 220 : 250)));
        case 1:
            return (!PagerTouchHandler.controller.mainActivity.fullscreen && PagerTouchHandler.isNearEdge(point, bounds, true, false, AppUtils.dpToPx(AppUtils.isTablet() ? 220 : 210)));
        default:
            return true;
        }
    }

    @Override
    public final void onEnd() {
        switch (kind) {
        case 0:
            // Each kind leaves its own image resource id on host when the gesture ends.
            host.setImage(2131231009);
            return;
        case 1:
            host.setImage(2131231008);
            return;
        case 2:
            host.setImage(2131231019);
            return;
        case 3:
            host.setImage(2131231018);
            return;
        case 4:
            host.setImage(2131231010);
            return;
        case 5:
            host.setImage(2131231014);
            return;
        case 6:
            host.setImage(2131231015);
            return;
        case 7:
            host.setImage(2131231016);
            return;
        default:
            host.setImage(2131231017);
            return;
        }
    }

    @Override
    public boolean isEdgeGesture() {
        // Only the fullscreen kinds 0 and 1 are edge gestures; the rest keep PagingGesture's
        // answer.
        switch (kind) {
        case 0:
        case 1:
            return true;
        }
        return super.isEdgeGesture();
    }
}

/*
 * Opens the bookmark and history screen for a two-stroke vertical swipe near the bottom of the
 * view. It uses maxSwipe as its dead zone and a 1000 timeout, and bookmarkGestureEnabled turns it
 * on. It becomes active only within 30 dp of the bottom of bounds; canTrigger always agrees, and
 * onEnd does nothing.
 */
package app.gesture;

import android.graphics.Rect;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;

import app.browser.overlay.OverlayLayer;
import app.http.AppUtils;
import app.media.Constants;

public final class BookmarkGesture extends PagingGesture
{
    public BookmarkGesture(OverlayLayer overlayLayer)
    {
        super(overlayLayer, PagerTouchHandler.maxSwipe, 1000L);
        buildPages();
    }

    @Override
    public final boolean isEnabled(boolean allowed) {
        return allowed && Constants.defaultInstance.bookmarkGestureEnabled.getValue();
    }

    @Override
    public final void buildRanges(MultiStore store) {
        // Two strokes are required: first between 45 and 135 degrees, then between 225 and 315,
        // the opposite way.
        store.addLeftRange(45.0D, 135.0D);
        store.addLeftRange(225.0D, 315.0D);
    }

    @Override
    public final boolean isActiveAt(Point2F point, Rect bounds, Rect inset) {
        return point.y >= bounds.bottom - AppUtils.dpToPx(30);
    }

    @Override
    public final void onStart() {
        BookmarkHistoryActivity.launch();
    }

    @Override
    public final boolean canTrigger(Point2F point, Rect bounds) {
        return true;
    }

    @Override
    public final void onEnd() {
    }
}

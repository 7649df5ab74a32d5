/*
 * Base class for a paging gesture. Subclass constructors call buildPages, which hands a fresh
 * list-mode MultiStore to buildRanges. It then keeps the resulting AngleRange list as pages, picks
 * defaultIndex and caches the enabled flag. Per-touch state starts unset: pageIndex and angle at
 * -1, startPoint null, active false. PagerTouchHandler sets pageIndex to pages.size() to disable a
 * gesture for one touch.
 */
package app.gesture;

import android.graphics.Rect;

import app.browser.overlay.OverlayLayer;
import app.media.Constants;

import com.seldetra.common.Point2F;

import java.util.ArrayList;

public abstract class PagingGesture {

    //度をラジアンに変換して正規化する
    public static double toRadians(double degrees) {
        // For example, -90 degrees gives -π/2, which normalizes to 3π/2 ≈ 4.712, and 360 degrees
        // gives 0.
        return normalizeAngle(degrees * 6.283185307179586 / 360.0);
    }

    //0以上2π未満に正規化する
    public static double normalizeAngle(double value) {
        // % keeps the dividend's sign, so negative remainders need the extra 2π.
        value %= 6.283185307179586;
        return value < 0.0 ? value + 6.283185307179586 : value;
    }

    public final OverlayLayer host;
    public ArrayList pages;
    public int defaultIndex;
    public final long timeout;
    public final float gestureDeadzone;
    public boolean enabled;
    public int pageIndex;
    public Point2F startPoint;
    public long startTime;
    public Point2F lastPoint;
    public double angle;
    public boolean active;

    public PagingGesture(OverlayLayer host, float threshold, long timeout) {
        this.host = host;
        this.gestureDeadzone = threshold;
        this.timeout = timeout;
        pageIndex = -1;
        startPoint = null;
        angle = -1.0;
        active = false;
    }

    // Called at the end of each subclass constructor: buildRanges and isEnabled read the
    // subclass's own fields, which are not yet assigned while this class's constructor runs.
    public final void buildPages() {
        final MultiStore store = new MultiStore(0, (byte) 0);
        buildRanges(store);
        pages = (ArrayList) store.target;
        final int index = store.index;
        // With no default set, the store's index stays -1 and the last range becomes the default.
        // An empty list then leaves defaultIndex at -1.
        defaultIndex = index < 0 ? pages.size() - 1 : index;
        enabled = isEnabled(Constants.defaultInstance.gesturesEnabled.getValue());
    }

    public boolean isEdgeGesture() {
        // Decided only by runtime type: true just for GenericGesture instances.
        return this instanceof GenericGesture;
    }

    public abstract boolean isEnabled(boolean master);

    public abstract void buildRanges(MultiStore store);

    public abstract boolean isActiveAt(Point2F point, Rect window, Rect insets);

    public abstract void onEnd();

    public abstract boolean canTrigger(Point2F point, Rect window);

    public abstract void onStart();
}

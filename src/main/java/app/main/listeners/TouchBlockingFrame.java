/*
 * A black, full-size frame that wraps a child view for a TabPresenter. It watches every touch for
 * double taps without taking events from the child, swallows any touch that reaches the frame
 * itself, and posts recomputeViewAttributes to the UI thread.
 */
package app.main.listeners;

import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.media.Constants;
import app.ui.DispatchRunnable;
import com.seldetra.sleipnir.tab.TabPresenter;

public final class TouchBlockingFrame extends FrameLayout {

    public final TabPresenter tab;
    public final GestureDetector gestureDetector;

    public TouchBlockingFrame(final View child, final TabPresenter tab) {
        super(AppUtils.appContext);
        this.tab = tab;
        setBackgroundColor(0xFF000000);
        addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        gestureDetector = new GestureDetector(this.getContext(), new DoubleTapListener(0, this));
        if (FileUtils.isAtLeastQ()) {
            // Force dark is allowed only when the theme mode is 3.
            this.setForceDarkAllowed(Constants.defaultInstance.getThemeMode() == 3);
        }
    }

    // Lets the posted runnable reach the superclass implementation.
    public static void recomputeWithSuper(final TouchBlockingFrame frame, final View child) {
        frame.superRecomputeViewAttributes(child);
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent ev) {
        // The detector gets a copy that is recycled right after, so the event passed on to the
        // child is left untouched; returning false means the frame never intercepts.
        final MotionEvent copy = MotionEvent.obtain(ev);
        this.gestureDetector.onTouchEvent(copy);
        copy.recycle();
        return false;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        // Consuming here keeps touches the child ignores from reaching views behind the frame.
        return true;
    }

    @Override
    public final void recomputeViewAttributes(final View child) {
        ViewUtils2.runOnUiThread(new DispatchRunnable(this, child, 23, false));
    }

    /**
     * A static method cannot call super, so this instance helper makes that call for it.
     */
    private void superRecomputeViewAttributes(final View child) {
        super.recomputeViewAttributes(child);
    }

}

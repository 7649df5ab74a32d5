/*
 * Implements drag-to-reorder on a ListView. startDrag shows the dragged row in a non-touchable
 * PopupWindow over the list, and onTouchEvent then moves that popup with the finger and reports
 * position changes to the Listener. While dragging is true, every touch event is consumed here
 * instead of reaching ListView. The first move posts scrollRunnable. Lifting, cancelling or
 * touching outside hands the popup to a posted task and calls onReset.
 */
package com.seldetra.sleipnir;

import app.settings.ActionRunnable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.tasks.DialogDismissListener;

import app.http.FileUtils;

import app.media.Listener;

public class DraggableListView extends ListView {

    public DraggableListView(
            final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public Listener dragListener;
    public PopupWindow dragPopup;
    /**
     * Coordinates from the latest event: touchY is relative to the list and feeds pointToPosition,
     * and rawTouchY is on screen and places the popup.
     */
    public int touchY;
    public int rawTouchY;
    /**
     * List position reported to the listener on the previous move, with header rows excluded.
     */
    public int lastPosition;
    public int popupHeight;
    public long dragStartTime;
    public boolean dragging;
    public boolean dragStarted;

    public final DialogDismissListener scrollRunnable;

    {
        dragging = false;
        dragStarted = false;
        scrollRunnable = new DialogDismissListener(
                8,
                this);
    }

    public final void startDrag(
            final Context context,
            final int position,
            final View view,
            final Listener listener) {
        dragging = true;
        dragListener = listener;

        lastPosition = position;

        // A popup left from an earlier drag is dismissed before being replaced, so dragPopup
        // refers to one popup at a time.
        final PopupWindow tempPopup = this.dragPopup;
        if (tempPopup != null) {
            tempPopup.dismiss();
        }
        final PopupWindow popup = new PopupWindow(context);
        this.dragPopup = popup;
        if (FileUtils.isAtLeastMarshmallow()) {
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            //noinspection deprecation
            popup.setWindowLayoutMode(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popup.setContentView(view);
        // The width and height set above are overwritten here with the list's measured width and
        // WRAP_CONTENT.
        popup.setWidth(getMeasuredWidth());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(null);
        // Non-touchable so touches pass to the list underneath and keep driving onTouchEvent.
        popup.setTouchable(false);
        // Measuring with UNSPECIFIED gives the row's natural height, which is used to center the
        // popup on the finger.
        view.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        popupHeight = view.getMeasuredHeight();
        final PopupWindow popupToShow = popup;
        post(new ActionRunnable(this, 9, popupToShow));
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        // Recorded for every event, even when not dragging.
        touchY = (int) ev.getY();
        rawTouchY = (int) ev.getRawY();
        boolean result = true;
        if (!dragging) {
            result = super.onTouchEvent(ev);
        } else {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (!dragStarted) {
                        dragStarted = true;
                        dragStartTime = System.currentTimeMillis();
                        post(scrollRunnable);
                    }
                    // Centers the popup vertically on the finger: rawTouchY 800 and popupHeight
                    // 100 give y 750. The -1 (MATCH_PARENT) width and height tell
                    // PopupWindow.update to keep the current size.
                    dragPopup.update(
                            0,
                            rawTouchY - popupHeight / 2,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    final int headerViewCount = getHeaderViewsCount();
                    // pointToPosition returns INVALID_POSITION (-1) when the finger is off every
                    // row, so with 1 header the reported value becomes -2. Otherwise subtracting
                    // headers turns list positions into data positions.
                    final int currentPosition =
                            pointToPosition(0, touchY) - headerViewCount;
                    // The listener receives the new position and the previous one. lastPosition
                    // then advances, so the next move compares against this one.
                    dragListener.onSizeChanged(
                            currentPosition,
                            lastPosition);
                    lastPosition = currentPosition;
                    break;
                }
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (dragging) {
                        dragging = false;
                        final PopupWindow popup = this.dragPopup;
                        // The popup goes to a posted DialogDismissListener and dragPopup is
                        // cleared, so a later startDrag finds no popup to dismiss.
                        post(new DialogDismissListener(9, popup));
                        dragPopup = null;
                        dragListener.onReset();
                    }
                    break;
                }
            }
        }
        return result;
    }
}

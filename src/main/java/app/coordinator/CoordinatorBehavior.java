/*
 * Base set of coordinator-layout callbacks with do-nothing defaults. Every boolean hook returns
 * false, and every void hook does nothing except onNestedScrollConsumed, so a subclass overrides
 * only the callbacks it needs.
 */
package app.coordinator;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorBehavior {
   public CoordinatorBehavior() {
   }

   public boolean allowsDismiss(View view) {
      return false;
   }

   public void onViewAttached(View view) {
   }

   public void onAttachedToLayoutParams(CoordinatorLayout.LayoutParams params) {
   }

   public boolean layoutDependsOn(CoordinatorLayout layout, View child, View dependency) {
      return false;
   }

   public void onDetachedFromLayoutParams() {
   }

   public boolean onInterceptTouchEvent(CoordinatorLayout layout, View child, MotionEvent event) {
      return false;
   }

   public boolean onLayoutChild(CoordinatorLayout layout, View child, int layoutDirection) {
      return false;
   }

   public boolean onMeasureChild(CoordinatorLayout layout, View child, int widthMeasureSpec, int widthUsed, int heightMeasureSpec) {
      return false;
   }

   public boolean blocksInteractionBelow(View view) {
      return false;
   }

   public void onNestedPreScroll(CoordinatorLayout layout, View child, View target, int dx, int dy, int[] consumed, int type) {
   }

   // By default the unconsumed distances are reported as consumed.
   public void onNestedScrollConsumed(CoordinatorLayout layout, View child, int type, int dxUnconsumed, int dyUnconsumed, int[] consumed) {
      // Adds rather than overwrites, so consumption already recorded in the array is kept.
      // Example: consumed {2, 0} with 5 and 12 unconsumed becomes {7, 12}.
      consumed[0] += dxUnconsumed;
      consumed[1] += dyUnconsumed;
   }

   public void onChildRemoved(CoordinatorLayout layout, View child) {
   }

   public void onRestoreInstanceState(View child, Parcelable state) {
   }

   public Parcelable onSaveInstanceState(View child) {
      // Returns a non-null empty state to save; the default onRestoreInstanceState ignores
      // whatever it is given.
      return View.BaseSavedState.EMPTY_STATE;
   }

   public boolean onStartNestedScroll(View target, int axes, int type) {
      return false;
   }

   public void onStopNestedScroll(View child, View target, int type) {
   }

   public boolean onHoverEvent(View child, MotionEvent event) {
      return false;
   }

   public CoordinatorBehavior(int unused) {
   }
}

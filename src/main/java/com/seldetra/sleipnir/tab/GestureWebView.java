/*
 * A WebView that intercepts touches to time long presses, move the toolbar and defer haptics for
 * its tab, and that wraps selection and find action modes. dispatchTouchEvent keeps the tab's
 * ActionableItem tracker up to date. A down records the start point and posts delayed tasks on the
 * tab view, leaving the slop cancels them, and up or cancel clears them. On API 33 and above, a
 * haptic request made during a press is stored by performHapticFeedback and replayed by
 * flushDeferredHaptic unless performHapticFeedbackNow already ran. Events that reach onTouchEvent
 * are also copied to a GestureDetector.
 */
package com.seldetra.sleipnir.tab;

import android.app.Activity;
import android.os.Build;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.main.MainActivity;

import app.main.listeners.DoubleTapListener;
import app.media.AppController;
import app.http.FileUtils;

public final class GestureWebView extends WebView {
   /**
    * Shared AppController that ActionModeCallbackWrapper posts selection mode changes through.
    */
   public static final AppController selectionActionModeType = AppController.INSTANCE;
   public final GestureDetector gestureDetector;
   public float touchPressure;
   /**
    * Set by onOverScrolled and reset on every down event, so it only describes the current
    * gesture.
    */
   public boolean overScrolled = false;
   public boolean longPressPending = false;
   /**
    * True from a down event until flushDeferredHaptic runs; while it is set, haptic requests are
    * stored instead of performed.
    */
   public boolean hapticPending = false;
   /**
    * Records that a request arrived during the pending window.
    */
   public boolean hapticDeferred = false;
   /**
    * Set by performHapticFeedbackNow; it stops flushDeferredHaptic from replaying a stored
    * request.
    */
   public boolean hapticPerformed = false;
   /**
    * Hold the arguments of the last deferred request; a later request in the same window
    * overwrites an earlier one.
    */
   public int hapticConstant;
   public int hapticFlags;
   public final TabHolder touchState;
   
   public GestureWebView(final Activity activity, final TabHolder touchState) {
      super(activity);
      this.touchState = touchState;
      // The detector only receives the copies made in onTouchEvent.
      this.gestureDetector = new GestureDetector(super.getContext(), new DoubleTapListener(1, this));
   }
   
   /**
    * Lets callers feed an event into WebView's dispatch without the tracking done by this class's
    * override.
    */
   public void superDispatchTouchEvent(final MotionEvent motionEvent) {
      super.dispatchTouchEvent(motionEvent);
   }
   
   /**
    * These wrappers expose View's protected scroll range computations to the limit methods and to
    * other classes.
    */
   public int computeVScrollRange() {
      return super.computeVerticalScrollRange();
   }
   
   public int computeHScrollRange() {
      return super.computeHorizontalScrollRange();
   }
   
   /**
    * Largest vertical scroll offset, which is the content range minus the view height, floored at
    * 0. For example, range 3000 and height 1200 give 1800, and content shorter than the view gives
    * 0.
    */
   public int vScrollLimit() {
      return Math.max(0, this.computeVScrollRange() - super.getHeight());
   }
   
   @Override
   public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
      // When consumed ends up true, the event is swallowed and WebView never sees it.
      boolean consumed = false;
      if (motionEvent.getActionMasked() == 0) {
         this.overScrolled = false;
      }
      final ActionableItem tracker = this.touchState.tabEvents;
      final int action = motionEvent.getActionMasked();
      final WebTab tab = tracker.tab;
      // Uses MotionEvent action codes: 0 down, 1 up, 2 move, 3 cancel and 5 pointer down. Any
      // other action reaches WebView unchanged. Each branch sets consumed and breaks out to the
      // final dispatch decision.
      handled: {
         if (action != 0) {
            if (action != 1) {
               if (action == 2) {
                  // Keeps running maxima of contact size, touch major and touch minor over the
                  // gesture, seeded from the down event.
                  tracker.touchValues = new float[]{Math.max(tracker.touchValues[0], motionEvent.getSize()), Math.max(tracker.touchValues[1], motionEvent.getTouchMajor()),
                        Math.max(tracker.touchValues[2], motionEvent.getTouchMinor())};
                  // A null startPoint means the finger has already left the slop circle or a
                  // second pointer went down, so moves count as scrolling.
                  if (tracker.startPoint == null) {
                     // Vertical moves are first offered to the toolbar while it is shown
                     if (((MainActivity) ((TabManager) ((TabGroup) ((Tab) tab.context.owner).tabHost.owner).host.owner).tabGroupsHolder.owner).safeInsetTop > 0 && tracker.currentPoint != null) {
                        // dy is the vertical movement since the last tracked point; a negative
                        // value means the finger moved up.
                        float dy = motionEvent.getY() - tracker.currentPoint.y;
                        final float scrollY = tab.view.webView.getScrollY();
                        if (dy < 0.0F) {
                           // On an upward move the event is offset by the negated return of
                           // translateToolbar, so WebView sees the position shifted by that
                           // amount.
                           motionEvent.offsetLocation(0.0F, -tab.view.translateToolbar(dy));
                        } else if (dy > 0.0F) {
                           // On a downward move the toolbar only gets the part of dy beyond the
                           // current scroll offset. For example, dy 30 with scrollY 20 moves it by
                           // 10, and with scrollY 50 it does not move at all.
                           if (scrollY > 0.0F) {
                              dy -= scrollY;
                           }
                           if (dy > 0.0F) {
                              tab.view.translateToolbar(dy);
                           }
                        }
                        tracker.currentPoint = new Point2F(motionEvent.getX(), motionEvent.getY());
                     }
                  } else {
                     final Point2F moved = new Point2F(motionEvent.getX(), motionEvent.getY());
                     moved.subtract(tracker.startPoint);
                     // Inside touchSlop of the down point the move is swallowed, so WebView starts
                     // no scroll while the long-press timers may still fire.
                     if (moved.isWithinRadius(tracker.touchSlop)) {
                        consumed = true;
                        break handled;
                     }
                     // Leaving the slop cancels the first and third tasks and starts toolbar
                     // tracking from this point.
                     tracker.startPoint = null;
                     tracker.lastEvent = null;
                     tab.view.cancelCallback(tracker.firstDelayedTask);
                     tab.view.cancelCallback(tracker.thirdDelayedTask);
                     tracker.currentPoint = new Point2F(motionEvent.getX(), motionEvent.getY());
                  }
                  // Past the slop, moves reach WebView only while pressed is true.
                  consumed = !tracker.pressed;
                  break handled;
               }
               if (action != 3) {
                  if (action != 5) {
                     break handled;
                  }
                  // A second finger ends single-finger tracking the same way as leaving the slop.
                  tracker.currentPoint = null;
                  if (tracker.startPoint != null) {
                     tracker.startPoint = null;
                     tracker.lastEvent = null;
                     tab.view.cancelCallback(tracker.firstDelayedTask);
                     tab.view.cancelCallback(tracker.thirdDelayedTask);
                  }
                  consumed = !tracker.pressed;
                  break handled;
               }
            }
            // Up or cancel
            tracker.currentPoint = null;
            // Up and cancel share this path: pending timers are dropped and tracking is reset.
            if (tracker.startPoint != null) {
               tracker.startPoint = null;
               tracker.lastEvent = null;
               tab.view.cancelCallback(tracker.firstDelayedTask);
               tab.view.cancelCallback(tracker.thirdDelayedTask);
            }
            // If pressed is already false at up, the up is swallowed and the tab's pendingRunnable
            // is cancelled and cleared.
            if (tracker.pressed) {
               tracker.pressed = false;
            } else {
               final Runnable pending = tab.pendingRunnable;
               if (pending != null) {
                  tab.view.cancelCallback(pending);
                  tab.pendingRunnable = null;
               }
               consumed = true;
            }
         } else {
            // The down event is copied with MotionEvent.obtain because the system reuses the
            // original. The tasks are scheduled at 60% and 95% of the long-press timeout, which is
            // 300 ms and 475 ms for a 500 ms timeout.
            tracker.currentPoint = null;
            tracker.startPoint = new Point2F(motionEvent.getX(), motionEvent.getY());
            tracker.lastEvent = MotionEvent.obtain(motionEvent);
            tracker.touchValues = new float[]{motionEvent.getSize(), motionEvent.getTouchMajor(), motionEvent.getTouchMinor()};
            tab.view.postDelayed(tracker.firstDelayedTask, (int) (ViewConfiguration.getLongPressTimeout() * 0.6F));
            tab.view.postDelayed(tracker.thirdDelayedTask, (int) (ViewConfiguration.getLongPressTimeout() * 0.95F));
            // Any queued second task is cancelled before it is reposted at 120% of the timeout
            // (600 ms for 500), so only one is pending.
            if (Build.VERSION.SDK_INT >= 33) {
               // Hold back haptic feedback until the deferred haptic task runs
               final GestureWebView webView = tab.view.webView;
               webView.hapticPending = true;
               webView.hapticPerformed = false;
               webView.hapticDeferred = false;
               webView.hapticConstant = 0;
               webView.hapticFlags = 0;
               tab.view.cancelCallback(tracker.secondDelayedTask);
               tab.view.postDelayed(tracker.secondDelayedTask, (int) (ViewConfiguration.getLongPressTimeout() * 1.2F));
            }
            // A down that arrives while pressed is still true is swallowed.
            if (!tracker.pressed) {
               tracker.pressed = true;
            } else {
               consumed = true;
            }
         }
      }
      if (!consumed) {
         return super.dispatchTouchEvent(motionEvent);
      }
      return true;
   }
   
   /**
    * Horizontal counterpart of vScrollLimit: the content width minus the view width, never below
    * 0.
    */
   public int hScrollLimit() {
      return Math.max(0, this.computeHScrollRange() - super.getWidth());
   }
   
   /**
    * Performs constant 0 (HapticFeedbackConstants.LONG_PRESS) at once, bypassing deferral, and
    * marks it so a stored request is not replayed as well.
    */
   public boolean performHapticFeedbackNow() {
      this.hapticPerformed = true;
      return super.performHapticFeedback(0, 0);
   }
   
   /**
    * Closes the deferral window and replays the stored request only if one arrived and nothing was
    * performed directly.
    */
   public void flushDeferredHaptic() {
      this.hapticPending = false;
      if (this.hapticDeferred && !this.hapticPerformed) {
         super.performHapticFeedback(this.hapticConstant, this.hapticFlags);
      }
   }
   
   @Override
   public boolean performHapticFeedback(final int n) {
      return this.performHapticFeedback(n, 0);
   }
   
   @Override
   public ActionMode startActionMode(final ActionMode.Callback callback) {
      // Matches WebView's internal callbacks by simple class name; any other callback starts
      // unwrapped.
      final String simpleName = callback.getClass().getSimpleName();
      ActionModeCallbackWrapper actionModeCallbackWrapper;
      if (simpleName.equals("SelectActionModeCallback")) {
         actionModeCallbackWrapper = new ActionModeCallbackWrapper(this, callback, 0);
      } else {
         if (!simpleName.equals("FindActionModeCallback")) {
            return super.startActionMode(callback);
         }
         actionModeCallbackWrapper = new ActionModeCallbackWrapper(this, callback, 1);
      }
      return super.startActionMode(actionModeCallbackWrapper);
   }
   
   @Override
   public boolean performHapticFeedback(final int hapticConstant, final int hapticFlags) {
      // While pending, the request is stored and reported as handled without any vibration.
      if (this.hapticPending) {
         this.hapticDeferred = true;
         this.hapticConstant = hapticConstant;
         this.hapticFlags = hapticFlags;
         return true;
      }
      return super.performHapticFeedback(hapticConstant, hapticFlags);
   }
   
   @Override
   public ActionMode startActionMode(ActionMode.Callback callback, final int n) {
      // Only floating modes (type 1, ActionMode.TYPE_FLOATING) with a Callback2 on Marshmallow and
      // above are wrapped, in ActionModeCallback2Wrapper with the tab holder.
      if (FileUtils.isAtLeastMarshmallow() && n == 1 && callback instanceof ActionMode.Callback2) {
         final ActionMode.Callback2 callback2 = (ActionMode.Callback2) callback;
         callback = FileUtils.isAtLeastMarshmallow() ? new ActionModeCallback2Wrapper(this.touchState, callback2) : callback2;
      }
      return super.startActionMode(callback, n);
   }
   
   @Override
   public int findAll(final String s) {
      String s2 = s;
      // A null query is replaced by an empty string before it reaches WebView.
      if (s == null) {
         s2 = "";
      }
      return super.findAll(s2);
   }
   
   @Override
   public void findAllAsync(final String s) {
      String s2 = s;
      if (s == null) {
         s2 = "";
      }
      super.findAllAsync(s2);
   }
   
   @Override
   public boolean isPrivateBrowsingEnabled() {
      // Any exception from the platform is reported as private browsing being off.
      try {
         return super.isPrivateBrowsingEnabled();
      } catch (Exception ignore) {
         return false;
      }
   }
   
   @Override
   public void onOverScrolled(final int n, final int n2, final boolean overScrolled, final boolean b) {
      super.onOverScrolled(n, n2, overScrolled, b);
      this.overScrolled = overScrolled;
   }
   
   @Override
   public boolean onTouchEvent(final MotionEvent motionEvent) {
      // The detector gets a copy that is recycled straight after, so the event passed to WebView
      // is untouched.
      final MotionEvent obtain = MotionEvent.obtain(motionEvent);
      this.gestureDetector.onTouchEvent(obtain);
      obtain.recycle();
      return super.onTouchEvent(motionEvent);
   }
}

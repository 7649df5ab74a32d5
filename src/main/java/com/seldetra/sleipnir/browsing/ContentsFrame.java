/*
 * Routes every touch on the page area through three gestures before the child views see it. A
 * vertical drag along the right edge scrolls the active tab's web view in proportion to the
 * finger's height, with a badge image tracking the finger. A horizontal swipe from either side
 * edge switches to tab thumbing, where sideways travel selects neighbouring tabs. Otherwise the
 * events update a card list, an auto-hiding feed panel and a pager touch handler before normal
 * dispatch. The public fields hold the shared gesture state; each must be set before the first
 * touch arrives, because dispatchTouchEvent dereferences them without null checks.
 */
package com.seldetra.sleipnir.browsing;

import app.browser.overlay.MainOverlayController;
import app.browser.overlay.BooleanCallback;
import app.browser.overlay.CardListPanel;
import app.browser.overlay.DeferredAction;
import app.browser.overlay.FeedPanel;
import app.browser.overlay.OverlayLayer;
import app.browser.overlay.OverlayState;
import app.browser.overlay.ToolbarState;

import app.gesture.DelayedActionTask;
import app.gesture.PagerTouchHandler;
import app.gesture.PagingGesture;

import app.core.AppComponents;
import app.config.AppConfig;

import app.adblock.BackgroundTask;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.http.AppUtils;
import app.http.FileUtils;
import app.http.Offset;
import app.http.ViewUtils2;

import app.media.AppController;
import app.media.Constants;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;
import com.seldetra.sleipnir.tab.WebTab;

import util.SwipeDirections;

public class ContentsFrame extends FrameLayout {

    static {
        AppController controller = AppController.INSTANCE;
    }

    /**
     * Raw screen coordinates of the latest ACTION_DOWN, the origin for the touch-slop test and for
     * the vertical distance that starts edge scrolling.
     */
    public final Point2F lastTouchPoint = new Point2F();
    /**
     * pendingFlag is armed on ACTION_DOWN near the right edge, and visibleFlag stays true while a
     * drag is driving the page scroll.
     */
    public OverlayState edgeSwipe;
    /**
     * Reset on every ACTION_DOWN and fed each event together with the two bounds rectangles below.
     */
    public PagerTouchHandler touchDispatcher;
    /**
     * Screen-space bounds of the host's toolbar, recomputed on each ACTION_DOWN and passed to the
     * pager handler.
     */
    public final Rect primaryBounds = new Rect();
    /**
     * Screen-space bounds of the host's contents frame, recomputed alongside primaryBounds.
     */
    public final Rect secondaryBounds = new Rect();
    /**
     * Holds the side-edge swipe: down point, frame width, start tab index and a state code (0
     * none, 2 left edge, 3 right edge, 1 thumbing, 4/5 finger parked at an edge while thumbing).
     */
    public ToolbarState swipeGesture;
    public OverlayLayer thumbController;
    /**
     * Becomes true once the finger leaves the touch-slop circle and stays true until the next
     * ACTION_DOWN, so later moves skip the distance test.
     */
    public boolean touchMoved;
    public final PopupWindow popup = new PopupWindow(AppUtils.appContext);

    public ContentsFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev) {
        int edgeRegion = 0;
        // With no active tab every event is consumed and nothing below receives touches.
        if (TabManager.instance.getActiveTab() == null) {
            return true;
        }

        int action = ev.getActionMasked();
        PointF lastTouchPoint = this.lastTouchPoint;
        // Edge-scroll handling; a break falls through to the mode-dependent handling below, while
        // a return ends dispatch here.
        edgeScroll:
        {
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        if (!this.touchMoved) {
                            Point2F point = new Point2F(ev.getRawX(), ev.getRawY());
                            point.subtract(lastTouchPoint);
                            // Distance from the down point in raw pixels; for example a 10 px move
                            // against a slop of 16 px keeps touchMoved false.
                            this.touchMoved = point.length() > ViewConfiguration.get(AppUtils.appContext).getScaledTouchSlop();
                        }
                        if (this.touchMoved) {
                            OverlayState edgeSwipe = this.edgeSwipe;
                            float lastY = lastTouchPoint.y;
                            int measuredWidth = getMeasuredWidth();
                            // Only an armed, not-yet-active edge gesture is evaluated; once the
                            // finger drifts out of the edge band it is disarmed for the rest of
                            // the gesture, since only ACTION_DOWN re-arms it.
                            if (!edgeSwipe.visibleFlag && edgeSwipe.pendingFlag) {
                                if (ev.getX() < measuredWidth - OverlayState.minPadding) {
                                    edgeSwipe.pendingFlag = false;
                                } else if (!(Math.abs(ev.getRawY() - lastY) < OverlayState.maxPadding)) {
                                    // Vertical drag along the right edge takes over the touch stream
                                    edgeSwipe.visibleFlag = true;
                                    // Children receive a cancel so the page stops handling the
                                    // drag itself; the same event then continues into the active
                                    // branch below.
                                    ev.setAction(MotionEvent.ACTION_CANCEL);
                                    super.dispatchTouchEvent(ev);
                                }
                            }
                        }
                        OverlayState edgeSwipe = this.edgeSwipe;
                        int measuredHeight = getMeasuredHeight();
                        // Without an active edge scroll the move goes on to the normal handling.
                        if (!edgeSwipe.visibleFlag) {
                            break edgeScroll;
                        }
                        float y = ev.getY();
                        OverlayLayer overlayLayer = edgeSwipe.host;
                        // Maps the finger's y to a fraction of the usable height, leaving half a
                        // 72 dp badge at each end; with 144 px for 72 dp and a 1000 px frame, y =
                        // 500 gives (500 - 72) / 856 = 0.5.
                        float ratio = (y - AppUtils.dpToPxFloat(72.0F) * 0.5F) / (measuredHeight - AppUtils.dpToPxFloat(72.0F));
                        char[] separators = FileUtils.CHARS;
                        // Clamped to 0..1 so touches above or below the usable band pin the page
                        // to its top or bottom.
                        float position = Math.min(Math.max(0.0F, ratio), 1.0F);
                        WebTab webTab = TabManager.instance.getActiveTab().model;
                        WebViewFrame tabView = webTab.view;
                        if (tabView != null) {
                            int scrollY = (int) (tabView.webView.vScrollLimit() * position);
                            // Values within one pixel of either end snap to exactly 0 or the
                            // scroll limit, so the page can reach both extremes despite
                            // truncation.
                            if (scrollY <= 1) {
                                scrollY = 0;
                            } else if (scrollY >= webTab.view.webView.vScrollLimit() - 1) {
                                scrollY = webTab.view.webView.vScrollLimit();
                            }
                            WebViewFrame scrolledView = webTab.view;
                            int scrollX = scrolledView.webView.getScrollX();
                            scrolledView.webView.scrollTo(scrollX, scrollY);
                        }

                        MainOverlayController host = overlayLayer.host;
                        // The badge image is created once and reused across gestures.
                        if (host.badgeImage == null) {
                            (host.badgeImage = new ImageView(AppUtils.appContext)).setImageResource(2131230876);
                        }
                        // Badge top follows the same fraction as the scroll, offset by the
                        // toolbar's top padding, so it sits level with the finger.
                        float topMargin = (host.contentsFrame.getMeasuredHeight() - AppUtils.dpToPxFloat(72.0F)) * position
                                + host.toolbarBar.getPaddingTop();
                        ImageView badgeImage = host.badgeImage;
                        ViewGroup container = host.container;
                        // First move adds the badge to the container; later moves only change its
                        // top margin and request layout.
                        if (container.indexOfChild(badgeImage) < 0) {
                            host.badgeImage.setPressed(true);
                            FrameLayout.LayoutParams params = ViewUtils2.createLayoutParams(Gravity.RIGHT);
                            params.topMargin = (int) topMargin;
                            container.addView(host.badgeImage, -1, params);
                        } else {
                            ((FrameLayout.LayoutParams) host.badgeImage.getLayoutParams()).topMargin = (int) topMargin;
                            host.badgeImage.requestLayout();
                        }

                        WebViewFrame activeView = TabManager.instance.getActiveTab().model.view;
                        if (activeView != null) {
                            // The web view's own scrollbar is hidden while the badge stands in for
                            // it.
                            activeView.webView.setVerticalScrollBarEnabled(false);
                        }
                        // Consuming the move keeps children and the pager handler from seeing the
                        // drag.
                        return true;
                    }
                    // Actions other than down, move, up and cancel (such as extra pointers) bypass
                    // edge handling.
                    if (action != MotionEvent.ACTION_CANCEL) {
                        break edgeScroll;
                    }
                }
                // ACTION_UP or ACTION_CANCEL end an active edge scroll: the badge is released and
                // removed and the scrollbar restored.
                OverlayState edgeSwipe = this.edgeSwipe;
                if (edgeSwipe.visibleFlag) {
                    edgeSwipe.visibleFlag = false;
                    MainOverlayController host = edgeSwipe.host.host;
                    View badgeImage = host.badgeImage;
                    if (badgeImage != null) {
                        badgeImage.setPressed(false);
                        host.badgeImage.startAnimation(AnimationUtils.loadAnimation(AppUtils.appContext, R.anim.badge_release));
                        ImageView image = host.badgeImage;
                        host.container.removeView(image);
                    }
                    WebViewFrame activeView = TabManager.instance.getActiveTab().model.view;
                    if (activeView != null) {
                        activeView.webView.setVerticalScrollBarEnabled(true);
                    }
                    // The ending event is consumed only when an edge scroll was active; otherwise
                    // it flows on to the normal handling.
                    return true;
                }
            } else {
                // ACTION_DOWN starts every gesture afresh: clears the slop flag and records the
                // origin.
                this.touchMoved = false;
                lastTouchPoint.set(ev.getRawX(), ev.getRawY());
                OverlayState edgeSwipe = this.edgeSwipe;
                int measuredWidth = getMeasuredWidth();
                // The edge scroll is armed only when the touch lands within minPadding of the
                // right edge, the tab is not blank and the setting is on.
                edgeSwipe.pendingFlag = ev.getX() >= measuredWidth - OverlayState.minPadding
                        && !TabManager.instance.getActiveTab().isBlank()
                        && Constants.defaultInstance.edgeGestureEnabled.getValue();
                ToolbarState swipeGesture = this.swipeGesture;
                int frameWidth = getMeasuredWidth();
                swipeGesture.hideSpinner();
                swipeGesture.frameWidth = frameWidth;
                // The raw down point becomes the reference for both the start test and, once
                // thumbing, the tab offset.
                swipeGesture.tabInfo = new Offset(ev.getRawX(), ev.getRawY());
                float x = ev.getX();
                int margin = ToolbarState.smallMargin;
                int region;
                // Classifies the down x: within smallMargin of the left edge is 2, of the right
                // edge is 3, anywhere else 0.
                if (x <= margin) {
                    region = 2;
                } else if (x >= frameWidth - margin) {
                    region = 3;
                } else {
                    region = 0;
                }
                swipeGesture.state = region;
                // A side-edge swipe can start only from an edge region with horizontal gestures
                // enabled and the secondary gesture set to thumbing.
                swipeGesture.shown = region != 0 && Constants.defaultInstance.horizontalGestureEnabled.getValue()
                        && "GESTURE_THUMBING".equals(PagerTouchHandler.getSecondaryGesture());
            }
        }

        // Ordinal 1 leads to the tab-thumbing handling below; 2 and 3 go straight to normal
        // dispatch; any other value runs the panel and pager steps first.
        int mode = SwipeDirections.ordinal(this.thumbController.host.mode);
        if (mode != 1) {
            if (mode != 2 && mode != 3) {
                MainOverlayController host = this.thumbController.host;
                CardListPanel cardListPanel = host.menuHolder;
                AppController appController = MainOverlayController.settings;
                boolean showItems = cardListPanel.expanded;
                // On each down, a card list with a container is re-shown with its current expanded
                // state.
                if (cardListPanel.container != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    cardListPanel.showItems(showItems);
                }
                FeedPanel panel = host.panel;
                // While the feed panel is visible, a drag pages it and lifting the finger restarts
                // its auto-hide timer.
                if (panel.isVisible()) {
                    int panelAction = ev.getActionMasked();
                    DeferredAction hideAction;
                    switch (panelAction) {
                        case MotionEvent.ACTION_CANCEL:
                            hideAction = panel.hideTask;
                            ViewUtils2.removeCallbacks(hideAction);
                            // The hide task is re-posted 2.5 seconds after the touch ends,
                            // replacing any earlier posting.
                            ViewUtils2.postDelayed(hideAction, 2500L);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            panel.lastY = ev.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            ViewUtils2.removeCallbacks(panel.hideTask);
                            // A downward drag beyond the threshold slides one way, an upward drag
                            // beyond half the threshold the other; resetting lastY makes each
                            // further threshold's worth of travel slide again, e.g. with threshold
                            // 100 a 120 px down drag slides once.
                            if (ev.getRawY() - panel.lastY > panel.getThreshold()) {
                                panel.slide(true);
                                panel.lastY = ev.getRawY();
                            } else if (panel.lastY - ev.getRawY() > panel.getThreshold() / 2) {
                                panel.slide(false);
                                panel.lastY = ev.getRawY();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            hideAction = panel.hideTask;
                            ViewUtils2.removeCallbacks(hideAction);
                            ViewUtils2.postDelayed(hideAction, 2500L);
                            break;
                    }
                }

                int boundsAction = ev.getActionMasked();
                Rect secondaryBounds = this.secondaryBounds;
                Rect primaryBounds = this.primaryBounds;
                if (boundsAction != MotionEvent.ACTION_DOWN) {
                    if (boundsAction != MotionEvent.ACTION_UP) {
                        if (boundsAction == MotionEvent.ACTION_MOVE) {
                            // The pager handler sees the move first, then two result callbacks
                            // run: immediately with false when the handler has consumed the
                            // gesture, otherwise through its dispatcher as delayed tasks 0 and 2.
                            this.touchDispatcher.onTouchEvent(ev, primaryBounds, secondaryBounds);
                            PagerTouchHandler touchDispatcher = this.touchDispatcher;
                            BooleanCallback firstCallback = new BooleanCallback(this, 1);
                            if (touchDispatcher.consumed) {
                                firstCallback.onResult(Boolean.FALSE);
                            } else {
                                touchDispatcher.dispatcher.execute(new DelayedActionTask(touchDispatcher, firstCallback, 0));
                            }
                            PagerTouchHandler secondDispatcher = this.touchDispatcher;
                            BooleanCallback secondCallback = new BooleanCallback(this, 2);
                            if (secondDispatcher.consumed) {
                                secondCallback.onResult(Boolean.FALSE);
                            } else {
                                secondDispatcher.dispatcher.execute(new DelayedActionTask(secondDispatcher, secondCallback, 2));
                            }
                            // Checks whether an armed side-edge swipe should start thumbing; this
                            // needs the finger past the touch slop.
                            if (this.touchMoved) {
                                ToolbarState swipeGesture = this.swipeGesture;
                                if (swipeGesture.shown) {
                                    // The swipe must stay within halfLargeSize vertically, use one
                                    // pointer and be under one second old.
                                    if (!(Math.abs(ev.getRawY() - swipeGesture.tabInfo.y) > ToolbarState.halfLargeSize)
                                            && ev.getPointerCount() <= 1
                                            && ev.getEventTime() - ev.getDownTime() <= 1000L) {
                                        // Thumbing starts once horizontal travel reaches
                                        // largeSize; smaller travel waits for later moves.
                                        if (!(Math.abs(ev.getRawX() - swipeGesture.tabInfo.x) < ToolbarState.largeSize)) {
                                            // Horizontal swipe from a side edge starts tab thumbing
                                            TabManager tabManager = TabManager.instance;
                                            swipeGesture.tabView = tabManager.activeGroup;
                                            Tab activeTab = tabManager.getActiveTab();
                                            // Remembers the active tab's position in its owning
                                            // group, the base for the offset applied while
                                            // thumbing.
                                            swipeGesture.startIndex = ((TabGroup) activeTab.tabHost.owner).tabs.indexOf(activeTab);
                                            (swipeGesture.iconView = new View(AppUtils.appContext)).setBackgroundResource(2131099690);
                                            View overlayView = swipeGesture.iconView;
                                            OverlayLayer overlayLayer = swipeGesture.host;
                                            MainOverlayController previousHost = overlayLayer.host;
                                            View previousView = previousHost.overlayView;
                                            // Any overlay view already on the host is removed so
                                            // only the new full-size overlay remains.
                                            if (previousView != null) {
                                                previousHost.container.removeView(previousView);
                                                previousHost.overlayView = null;
                                            }
                                            MainOverlayController overlayHost = overlayLayer.host;
                                            overlayHost.overlayView = overlayView;
                                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                                            overlayHost.container.addView(overlayView, -1, params);
                                            swipeGesture.state = 1;
                                            int updateId = AppConfig.STATE;
                                            AppComponents.INSTANCE.getClass();
                                            // The pager handler is reset so it does not act on a
                                            // stream that now belongs to thumbing.
                                            PagerTouchHandler resetDispatcher = this.touchDispatcher;
                                            resetDispatcher.initialized = false;
                                            resetDispatcher.consumed = false;
                                            for (PagingGesture page : resetDispatcher.pages) {
                                                page.pageIndex = -1;
                                                page.lastPoint = null;
                                                page.angle = -1.0;
                                                page.active = false;
                                            }
                                            this.thumbController.hideOverlay(false);
                                            this.thumbController.host.setMode(2);
                                            // Rewriting the event as a cancel makes the dispatch
                                            // below end the children's handling of this touch.
                                            ev.setAction(MotionEvent.ACTION_CANCEL);
                                        }
                                    } else {
                                        // A swipe that drifts vertically, adds a finger or takes
                                        // too long is abandoned for this gesture, since only
                                        // ACTION_DOWN sets shown again.
                                        swipeGesture.hideSpinner();
                                        swipeGesture.shown = false;
                                    }
                                }
                            }
                        }
                    } else {
                        // On ACTION_UP the pager handler gets the event and the result callback
                        // runs directly or as delayed task 1.
                        this.touchDispatcher.onTouchEvent(ev, primaryBounds, secondaryBounds);
                        PagerTouchHandler touchDispatcher = this.touchDispatcher;
                        BooleanCallback upCallback = new BooleanCallback(this, 0);
                        if (touchDispatcher.consumed) {
                            upCallback.onResult(Boolean.FALSE);
                        } else {
                            touchDispatcher.dispatcher.execute(new DelayedActionTask(touchDispatcher, upCallback, 1));
                        }
                    }
                } else {
                    // Each ACTION_DOWN clears the pager handler's flags and every page's tracking
                    // state before new bounds are taken.
                    PagerTouchHandler touchDispatcher = this.touchDispatcher;
                    touchDispatcher.initialized = false;
                    touchDispatcher.consumed = false;
                    for (PagingGesture page : touchDispatcher.pages) {
                        page.pageIndex = -1;
                        page.lastPoint = null;
                        page.angle = -1.0;
                        page.active = false;
                    }
                    OverlayLayer overlayLayer = this.thumbController;
                    int[] location = {0, 0};
                    Activity activity = appController.mainActivity;
                    if (activity != null) {
                        // The decor view's screen position offsets the bounds when the main
                        // activity exists; otherwise they are offset by zero.
                        activity.getWindow().getDecorView().getLocationOnScreen(location);
                    }
                    MainOverlayController overlayHost = overlayLayer.host;
                    overlayHost.toolbarBar.getGlobalVisibleRect(primaryBounds);
                    overlayHost.contentsFrame.getGlobalVisibleRect(secondaryBounds);
                    primaryBounds.offset(location[0], location[1]);
                    secondaryBounds.offset(location[0], location[1]);
                    this.touchDispatcher.onTouchEvent(ev, primaryBounds, secondaryBounds);
                }
            }
            // Children receive the event here, possibly already turned into ACTION_CANCEL above.
            return super.dispatchTouchEvent(ev);
        }

        // Tab thumbing in progress: horizontal movement picks the tab
        ToolbarState swipeGesture = this.swipeGesture;
        // Thumbing path: every event is consumed, so children see nothing until it ends.
        int gestureAction = ev.getActionMasked();
        if (gestureAction != MotionEvent.ACTION_UP) {
            if (gestureAction == MotionEvent.ACTION_MOVE) {
                Offset tabInfo = swipeGesture.tabInfo;
                if (tabInfo != null && swipeGesture.tabView != null) {
                    // Leftward travel is positive; with largeSize 100, moving from x 1000 to 750
                    // gives 250 / 100 = 2 steps.
                    int steps = (int) (tabInfo.x - ev.getRawX()) / ToolbarState.largeSize;
                    float startX = swipeGesture.tabInfo.x;
                    float half = swipeGesture.frameWidth / 2;
                    // Travel toward the side the swipe began on is ignored: a start in the left
                    // half counts only rightward moves, a start in the right half only leftward
                    // ones.
                    int offset = startX < half && steps > 0 || startX > half && steps < 0 ? 0 : steps;
                    int target = swipeGesture.startIndex + offset;
                    int max = swipeGesture.tabView.tabs.size() - 1;
                    char[] separators = FileUtils.CHARS;
                    // The target index is clamped to the group's tabs; e.g. start index 3 plus 2
                    // steps in a four-tab group selects index 3.
                    int index = Math.min(Math.max(0, target), max);
                    swipeGesture.tabView.getTab(index).select();
                    float x = ev.getX();
                    int frameWidth = swipeGesture.frameWidth;
                    int margin = ToolbarState.smallMargin;
                    // While thumbing, parking the finger within smallMargin of either edge sets
                    // state 4 (left) or 5 (right).
                    if (x <= margin) {
                        edgeRegion = 2;
                    } else if (x >= frameWidth - margin) {
                        edgeRegion = 3;
                    }
                    BackgroundTask hideTask = swipeGesture.hideTask;
                    if (edgeRegion == 2) {
                        // Staying in the same edge state returns early so the hide task is not
                        // posted again on each move.
                        if (swipeGesture.state == 4) {
                            return true;
                        }
                        swipeGesture.state = 4;
                    } else {
                        // Leaving an edge reverts state 4 or 5 to 1 and cancels the pending hide
                        // task.
                        if (edgeRegion != 3) {
                            int state = swipeGesture.state;
                            if (state != 4 && state != 5) {
                                return true;
                            }
                            swipeGesture.state = 1;
                            ViewUtils2.removeCallbacks(hideTask);
                            return true;
                        }
                        if (swipeGesture.state == 5) {
                            return true;
                        }
                        swipeGesture.state = 5;
                    }
                    // Entering an edge state posts the hide task to run after 600 ms.
                    ViewUtils2.postDelayed(hideTask, 600L);
                }
                return true;
            }
            // Actions other than move, up and cancel are swallowed without changing thumbing.
            if (gestureAction != MotionEvent.ACTION_CANCEL) {
                return true;
            }
        }
        // ACTION_UP or ACTION_CANCEL ends thumbing and sets the host mode back to 1.
        swipeGesture.hideSpinner();
        this.thumbController.host.setMode(1);
        return true;
    }
}

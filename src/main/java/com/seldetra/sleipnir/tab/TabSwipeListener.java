/*
 * Turns touches on one toolbar tab into swipe actions, keeping the chosen direction in
 * swipeDirection across events. ACTION_MOVE classifies the offset from the down point into a
 * direction. Once a swipe has begun, it shows a matching hint card in the main overlay through
 * showDirectionHint. ACTION_UP or ACTION_CANCEL maps the direction through SwipeDirections to open
 * GroupActivity, create a tab after this one, or confirm closing, and then removes the hint.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import util.SwipeDirections;
import app.browser.overlay.MainOverlayController;
import app.http.AppUtils;
import app.http.ViewUtils2;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;

/**
 * Touch handler for a tab on the main toolbar. A swipe picks an action, shows its hint while
 * moving, and performs the action on release. A double tap toggles the lock and a single tap calls
 * select().
 */
public final class TabSwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	/**
	 * Radius of 30 dp: a move within it, and not far enough down, counts as direction 1.
	 */
	public final float minDistance;
	/**
	 * A 2 dp shift applied to the offset, on the axis chosen by the current direction, before the
	 * offset is classified again.
	 */
	public final float stepDistance;
	public final TabStripView owner;
	/**
	 * Downward offset beyond which a move becomes direction 5; reset to 12 dp on each ACTION_DOWN.
	 */
	public float bottomLimit;
	public final GestureDetector gestureDetector;
	public final Point2F downPoint;
	public int swipeDirection;
	public TabSwipeListener(TabStripView owner) {
		super();
		this.minDistance = AppUtils.dpToPxFloat(30f);
		this.stepDistance = AppUtils.dpToPxFloat(2f);
		this.gestureDetector = new GestureDetector(AppUtils.appContext, this);
		this.downPoint = new Point2F();
		this.owner = owner;
	}
	public void showDirectionHint(int direction) {
		// Zero or an unchanged direction returns at once, so repeated moves do not rebuild the
		// hint.
		if(direction == 0 || direction == swipeDirection) {
			return;
		}
		swipeDirection = direction;
		MainOverlayController uiController = ((MainActivity)owner.ui.owner).uiController;
		View oldHint = uiController.hintView;
		if(oldHint != null) {
			uiController.container.removeView(oldHint);
			uiController.hintView = null;
		}
		int resource;
		if(direction == 3) {
			resource = R.drawable.swipe_new_tab;
		} else if(direction == 4) {
			resource = R.drawable.swipe_to_group;
		} else if(direction == 5) {
			resource = R.drawable.swipe_down;
		} else {
			// Directions 1 and 2 have no drawable: the direction is recorded and the old hint
			// removed, but no card is shown.
			resource = 0;
		}
		CardView view;
		if(resource == 0) {
			view = null;
		} else {
			view = new CardView(AppUtils.appContext, null);
			view.setPreventCornerOverlap(false);
			ImageView view1 = new ImageView(AppUtils.appContext);
			view1.setBackgroundResource(resource);
			view.addView(view1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if(view == null) {
			return;
		}
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		view.measure(0, 0);
		Rect rect = new Rect();
		owner.views.root.getGlobalVisibleRect(rect);
		// Centers the card over the tab: a tab centered at x 300 with a 100 px card gives a left
		// margin of 250.
		int x = rect.centerX() - (view.getMeasuredWidth() / 2);
		MainOverlayController uiController2 = ((MainActivity)owner.ui.owner).uiController;
		View previousHint = uiController2.hintView;
		if(previousHint != null) {
			uiController2.container.removeView(previousHint);
			uiController2.hintView = null;
		}
		uiController2.hintView = view;
		FrameLayout.LayoutParams params1 = ViewUtils2.createLayoutParams(Gravity.LEFT | Gravity.BOTTOM);
		params1.leftMargin = x;
		// Places the card 4 dp above the main toolbar.
		params1.bottomMargin = AppUtils.getDimenPx(R.dimen.main_toolbar_height) + AppUtils.dpToPx(4);
		uiController2.container.addView(uiController2.hintView, -1, params1);
	}
	@Override public boolean onDoubleTap(MotionEvent event) {
		owner.controller.setLocked(!owner.controller.locked);
		return true;
	}
	@Override public boolean onSingleTapUp(MotionEvent event) {
		owner.controller.select();
		return true;
	}
	@Override public boolean onTouch(View view, MotionEvent event) {
		int action = event.getActionMasked();
		PointF downPoint2 = downPoint;
		switch(action) {
			case MotionEvent.ACTION_DOWN: {
				// Each gesture starts with no direction and a fresh 12 dp limit.
				bottomLimit = AppUtils.dpToPxFloat(12f);
				downPoint2.set(event.getRawX(), event.getRawY());
				swipeDirection = 0;
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Only a gesture that set a direction acts. Even when ordinal maps to none of 2, 3
				// or 4, the time is still recorded and the hint removed.
				if(swipeDirection != 0) {
					switch(SwipeDirections.ordinal(swipeDirection)) {
						case 3:
							TabStripView.DEFAULT_LOG.startActivityOf(GroupActivity.class);
							break;
						case 2:
							TabGroup group = (TabGroup)owner.controller.tabHost.owner;
							Tab tab = group.createTab(group.tabs.indexOf(owner.controller) + 1);
							tab.loadHomePage();
							tab.select();
							break;
						case 4:
							owner.controller.confirmClose();
							break;
					}
					TabStripView.DEFAULT_LOG.lastActivityChangeTime = System.currentTimeMillis();
					MainOverlayController uiController = ((MainActivity)owner.ui.owner).uiController;
					View hint = uiController.hintView;
					if(hint != null) {
						uiController.container.removeView(hint);
						uiController.hintView = null;
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Stays 2 for a move outside the radius that is mainly sideways with no rightward
				// offset.
				int direction = 2;
				Point2F currentPoint = new Point2F(event.getRawX(), event.getRawY());
				Point2F delta = new Point2F(currentPoint);
				delta.subtract(downPoint2);
				if(swipeDirection != 0) {
					float scale = stepDistance;
					switch(SwipeDirections.ordinal(swipeDirection)) {
						case 1:
							delta.x -= scale;
							break;
						case 2:
							delta.x += scale;
							break;
						case 3:
							delta.y -= scale;
							break;
						case 4:
							delta.y += scale;
							break;
					}
				}
				// Checked in order: more than 12 dp down gives 5, within 30 dp gives 1, and |y|
				// above 1.5 times |x| gives 4, otherwise rightward gives 3. Where 1 dp is 1 px,
				// offset (10, -60) gives 4 and (60, -20) gives 3.
				if(delta.y > bottomLimit) {
					direction = 5;
				} else if(!delta.isWithinRadius(minDistance)) {
					if((Math.abs(delta.x) * 1.5f) < Math.abs(delta.y)) {
						direction = 4;
					} else if(delta.x > 0f) {
						direction = 3;
					}
				} else {
					direction = 1;
				}
				// Before a direction is set, only directions 4 or 5 start a swipe; other moves
				// wait for a long press to set direction 1.
				if(swipeDirection == 0 && direction != 4 && direction != 5) {
					break;
				}
				if(view != null && view.getParent() != null) {
					// Once swiping, the parent stops intercepting so it cannot take over the
					// gesture.
					view.getParent().requestDisallowInterceptTouchEvent(true);
				}
				showDirectionHint(direction);
				break;
			}
		}
		// Every event still reaches the gesture detector for taps and long press.
		gestureDetector.onTouchEvent(event);
		return true;
	}
	@Override public void onLongPress(MotionEvent event) {
		// A long press with no swipe yet sets direction 1, so later sideways moves are tracked.
		if(swipeDirection == 0) {
			showDirectionHint(1);
		}
	}
}

/*
 * Drives drag and drop for one group-screen tab row, sharing state with TabManager's popup and
 * each group's AutoScroller. ACTION_DOWN records the raw start point. onLongPress, reached through
 * the GestureDetector that gets every event, shows the popup there and sets dragging. ACTION_MOVE
 * moves the popup and updates the activity's scale and every strip's scroll ratio. ACTION_UP or
 * ACTION_CANCEL drops or closes the tab, hides the popup and stops all pending scroll tasks, with
 * the dragging flag linking these steps.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.dialog.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.main.listeners.MarketLinkDialogListener;
import app.http.AppUtils;

import com.seldetra.common.Point2F;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Touch handler for a tab on the group screen. A long press starts a drag that shows an enlarged
 * snapshot of the tab in a popup. Releasing the drag drops the tab into the group under the
 * finger, or over the close area removes it. A double tap toggles the lock, and a confirmed single
 * tap calls select() and finishes the activity.
 */
public final class TabDragListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	/**
	 * Built with this as listener, so the tap and long-press callbacks fire only through the
	 * onTouchEvent call at the end of onTouch.
	 */
	public final GestureDetector gestureDetector = new GestureDetector(AppUtils.appContext, this);
	public final GroupTabView tabView;
	public boolean dragging = false;
	public final Point2F startPoint = new Point2F();
	/**
	 * Read once at construction, so each listener keeps the group activity that existed when its
	 * row was built.
	 */
	public final GroupActivity activity = GroupTabView.settings.groupActivity;
	
	public TabDragListener(GroupTabView tabView) {
		this.tabView = tabView;
	}
	@Override public boolean onDoubleTap(MotionEvent event) {
		tabView.tabModel.setLocked(!tabView.tabModel.locked);
		return true;
	}
	@Override public void onLongPress(MotionEvent event) {
		GroupTabView tab2 = tabView;
		// A long press during a drag skips the setup but still gives haptic feedback.
		if(!dragging) {
			if(tab2.viewHolder.root.getParent() != null) {
				// Stops the parent from intercepting the moves that follow, so they keep reaching
				// this listener during the drag.
				tab2.viewHolder.root.getParent().requestDisallowInterceptTouchEvent(true);
			}
			View root = tab2.viewHolder.root;
			Bitmap snapshot;
			if(root != null) {
				try {
					// A zero width or height makes createBitmap throw; the catch then leaves
					// snapshot null and the popup shows no image.
					snapshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
					root.draw(new Canvas(snapshot));
				}
				catch(Exception e) {
					snapshot = null;
				}
			}
			else {
				snapshot = null;
			}
			TabManager.instance.popupContent
				.setImageBitmap(snapshot != null
						? Bitmap.createScaledBitmap(snapshot, (int)(snapshot.getWidth() * 1.5f),
						(int)(snapshot.getHeight() * 1.5f), true) : null);
			TabManager.instance.popupContent.setAlpha(0.75f);
			TabManager.instance.popupContent.measure(0, 0);
			TabManager.instance.showPopup(tab2.container, startPoint);
			activity.scale = 0.5f;
			// Ratio 0.5 lies between the 0.18 and 0.82 edge bands, so no strip scrolls until a
			// move updates it.
			for(TabGroup group : (ArrayList<TabGroup>)TabManager.instance.groups) {
				if(group.tabs.size() > 0) {
					AutoScroller scroller = group.tabFrame;
					if(scroller != null) {
						scroller.ratio = 0.5f;
					}
				}
			}
			dragging = true;
		}
		tab2.viewHolder.root.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	}
	@Override public boolean onSingleTapConfirmed(MotionEvent event) {
		tabView.tabModel.select();
		activity.finish();
		return true;
	}
	@Override public boolean onTouch(View view, MotionEvent event) {
		int action = event.getActionMasked();
		GroupTabView tabView2 = tabView;
		switch(action) {
			case MotionEvent.ACTION_DOWN: {
				PointF startPoint2 = startPoint;
				startPoint2.set(event.getRawX(), event.getRawY());
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// A release on a locked row, or one without a drag, skips all drop handling.
				if(tabView2.locked || !dragging) {
					break;
				}
				dragging = false;
				TabManager manager = TabManager.instance;
				Tab tab = tabView2.tabModel;
				Point2F dropPoint = new Point2F(event.getRawX(), event.getRawY());
				// Outside the popup the drop targets a group; inside it the tab is closed, after a
				// confirmation dialog if the tab is locked.
				if(!TabManager.isPointInPopup(dropPoint)) {
					for(TabGroup group : (ArrayList<TabGroup>)manager.groups) {
						Rect groupRect = new Rect();
						View groupView = group.frame;
						if(groupView == null) {
							continue;
						}
						groupView.getGlobalVisibleRect(groupRect);
						// Groups whose visible frame misses the drop point are skipped; the first
						// group that contains it handles the drop and ends the loop.
						if(!groupRect.contains((int)dropPoint.x, (int)dropPoint.y)) {
							continue;
						}
						LinkedList tabs = group.tabs;
						Iterator iterator = tabs.iterator();
						int index = 0;
						// insert before the first tab whose center lies right of the drop point
						while(iterator.hasNext()) {
							Tab other = (Tab)iterator.next();
							float x = dropPoint.x;
							GroupTabView otherView = other.groupView;
							int[] location = new int[2];
							TabView otherHolder = otherView.viewHolder;
							otherHolder.root.getLocationOnScreen(location);
							float left = location[0];
							// A tab at left 100 that is 80 wide has its center at 140. A drop at x
							// 120 inserts before it, while a drop at x 150 counts past it.
							if(x < otherHolder.root.getWidth() * 0.5f + left) {
								break;
							}
							index++;
						}
						// Within the same group, removing the tab shifts later slots down by one:
						// moving the tab at index 1 to slot 3 gives target 2.
						int target = index + (tabs.contains(tab) && tabs.indexOf(tab) < index ? -1 : 0);
						TabGroup oldGroup = (TabGroup)tab.tabHost.owner;
						(tab.tabHost = group.internalHost).insertTab(tab, target, oldGroup);
						tab.refreshGroupView();
						GroupTabView movedView = tab.groupView;
						if(movedView == null) {
							break;
						}
						boolean current = tab.isCurrent();
						int color = ((TabGroup)movedView.tabModel.tabHost.owner).getColor();
						movedView.viewHolder.setLoading(color, current);
						break;
					}
				}
				else if(tab.locked) {
					AlertDialogBuilder builder = new AlertDialogBuilder(TabManager.appController.currentActivity());
					builder.setTitle(android.R.string.dialog_alert_title);
					builder.setMessage(2131820794);
					builder.setPositiveButton(android.R.string.yes, new DialogClickListener(1, tab));
					builder.setNegativeButton(android.R.string.no, new MarketLinkDialogListener(2));
					CloseDialogListener dismissListener = new CloseDialogListener();
					((AlertParams)builder.params).onDismissListener = dismissListener;
					builder.show();
				}
				else {
					tab.saveAndClose(false);
				}
				TabManager popupOwner = TabManager.instance;
				if(popupOwner.popupShowing) {
					TabManager.setPopupHighlighted(false);
					PopupWindow popup = popupOwner.popupWindow;
					if(popup != null) {
						popup.dismiss();
					}
					popupOwner.popupShowing = false;
				}
				// Refreshes the active tab's loading highlight after the move or close.
				tab = TabManager.instance.getActiveTab();
				if(tab != null) {
					GroupTabView groupView = tab.groupView;
					if(groupView != null) {
						boolean loading = tab.isCurrent();
						int color = ((TabGroup)groupView.tabModel.tabHost.owner).getColor();
						groupView.viewHolder.setLoading(color, loading);
					}
				}
				// Cancels the activity's pending vertical scroll and every strip's scroll task,
				// resetting scheduled so the next drag can post again.
				activity.scrollView.removeCallbacks(activity.pendingScroll);
				for(TabGroup group : (ArrayList<TabGroup>)TabManager.instance.groups) {
					if(group.tabs.size() > 0) {
						AutoScroller scroller = group.tabFrame;
						if(scroller != null) {
							ActionRunnable scrollTask = scroller.scrollTask;
							scroller.scrollView.removeCallbacks(scrollTask);
							scroller.scheduled = false;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if(dragging) {
					TabManager.instance.showPopup(tabView2.container, new Point2F(event.getRawX(), event.getRawY()));
					Rect dragRect = new Rect();
					activity.scrollView.getGlobalVisibleRect(dragRect);
					// Vertical fraction of the scroll view: a raw y of 500 over a view with top
					// 200 and height 1000 gives 0.3.
					activity.scale = (event.getRawY() - dragRect.top) / dragRect.height();
					// A negative startDelay means no time is stored yet. The first move stores it,
					// and later moves post pendingScroll.
					if(activity.startDelay < 0L) {
						activity.startDelay = System.currentTimeMillis();
					}
					else {
						activity.scrollView.post(activity.pendingScroll);
					}
					for(TabGroup group : (ArrayList<TabGroup>)TabManager.instance.groups) {
						if(group.tabs.size() > 0) {
							AutoScroller scroller = group.tabFrame;
							if(scroller != null) {
								scroller.touchX = Math.round(event.getRawX());
								scroller.touchY = Math.round(event.getRawY());
								Rect scrollRect = new Rect();
								View scrollView = scroller.scrollView;
								scrollView.getGlobalVisibleRect(scrollRect);
								// Read by the scroll step together with touchX and touchY, which
								// it uses to check that the finger is still inside the strip.
								scroller.ratio = (event.getRawX() - scrollRect.left) / scrollRect.width();
								// Posts at most one task per strip; the task reposts itself near
								// an edge and clears scheduled when it stops.
								if(!scroller.scheduled) {
									scrollView.post(scroller.scrollTask);
									scroller.scheduled = true;
								}
							}
						}
					}
				}
				break;
			}
		}
		// Every event, including the ones handled above, reaches the gesture detector. Returning
		// true keeps the whole gesture on this view.
		gestureDetector.onTouchEvent(event);
		return true;
	}
}

/*
 * Shows every tab group as a stacked frame on one screen and tears those views down again.
 * onCreate finishes at once when ensureMainActivity returns true. Otherwise, for each group in
 * TabManager.instance, it builds a frame with a colored header, an AutoScroller, a pinned-tab row
 * and close and new-tab buttons, then one GroupTabView per tab. The groups keep references to
 * these views, so onDestroy detaches the tab views and clears those references. onPause dismisses
 * the manager's popup and restores the active group's selection.
 */
package com.seldetra.sleipnir.tab;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import app.http.AppUtils;
import app.http.FileUtils;
import app.media.BaseActivity;
import app.media.Constants;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

public class GroupActivity extends BaseActivity {
  public ScrollView scrollView;
  public float scale;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (BaseActivity.appState.ensureMainActivity()) {
      finish();
      return;
    }
    if (!FileUtils.isAtLeastKitKat()) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
    // The landscape layout and the delayed scroll tasks are used only for a landscape phone;
    // tablets always get the portrait layout.
    boolean orientation = AppUtils.isLandscape() && !AppUtils.isTablet();
    int layout = orientation ? R.layout.group_tab_activity_land : R.layout.group_tab_activity_port;
    setContentView(layout);
    contentView().setOnClickListener(new ClickHandler(0, this));
    scrollView = (ScrollView) findViewById(R.id.ScrollView);
    for (TabGroup group : TabManager.instance.groups) {
      group.inflateView();
      group.frame = (FrameLayout) TabGroup.logger.inflateView(R.layout.group_tab_frame);
      View header = group.frame.findViewById(R.id.LinearLayout_header);
      header.setBackgroundResource(group.getColor());
      HorizontalScrollView scrollView = (HorizontalScrollView) group.frame.findViewById(R.id.HorizontalScrollView);
      group.tabFrame = new AutoScroller(scrollView);
      group.pinnedTabs = (LinearLayout) group.frame.findViewById(R.id.LinearLayout_pinned_tabs);
      FilteredImageView closeButton = (FilteredImageView) group.frame.findViewById(R.id.TabActivity_button_close);
      int index = group.groupIndex;
      int filterColor = TabGroup.tabColors[index];
      closeButton.setDefaultColorFilter(filterColor);
      group.updateVisibility();
      // The close button passes itself as host; TabButtonListener casts host to an Activity only
      // for the new-tab action, which is given this activity instead.
      closeButton.setOnClickListener(new TabButtonListener(group, closeButton, 0));
      FilteredImageView newTabButton = (FilteredImageView) group.frame.findViewById(R.id.TabActivity_button_new_tab);
      newTabButton.setDefaultColorFilter(filterColor);
      int bkgRes = TabGroup.tabTextColors[index];
      newTabButton.setBackgroundResource(bkgRes);
      newTabButton.setOnClickListener(new TabButtonListener(group, this, 1));
      LinearLayout scroller = (LinearLayout) findViewById(R.id.LinearLayout_scroller);
      View groupFrame = group.frame;
      int paddingBottom = AppUtils.getDimenPx(R.dimen.group_tab_frame_padding_bottom);
      int headerDimen = Constants.defaultInstance.showTabIcons.getValue() ? R.dimen.group_tab_frame_header_height_titlebar : R.dimen.toolbar_height_default;
      // Each frame's height is the header height, chosen by the showTabIcons setting, plus the
      // bottom padding.
      int headerHeight = AppUtils.getDimenPx(headerDimen) + paddingBottom;
      LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
      // Frames are inserted at index 0, so groups appear in reverse order: groups A, B, C end up
      // as C, B, A from the top.
      scroller.addView(groupFrame, 0, parms);
      // pos gives each tab view its slot in the pinned row, following the order of group.tabs.
      int pos=0;
      for (Tab tab : group.tabs) {
        tab.createGroupView(group.pinnedTabs, pos);
        ++pos;
      }
      group.frame.getViewTreeObserver().addOnGlobalLayoutListener(new TabScrollListener(group));
    }
    // In landscape on a phone, one ScrollTask runs 400 ms after creation and another is kept in
    // pendingScroll.
    if (orientation) {
      ScrollTask scrollRunnable = new ScrollTask(this, 0);
      scrollView.postDelayed(scrollRunnable, 400L);
      pendingScroll = new ScrollTask(this, 1);
    }
  }

  public ScrollTask pendingScroll;
  public long startDelay;

  @Override
  public final void onDestroy() {
    super.onDestroy();
    for (TabGroup group : TabManager.instance.groups) {
      if (group.pinnedTabs != null) {
        // Each tab view is removed from the pinned row and unlinked from its tab, so the tabs no
        // longer reference views of this destroyed activity.
        for (Tab tab : group.tabs) {
          LinearLayout pinnedTabs = group.pinnedTabs;
          GroupTabView view = tab.groupView;
          if (view != null) {
            view.locked = true;
            view.viewHolder.removeFrom(pinnedTabs, false, 0);
            tab.groupView = null;
          }
        }
        group.pinnedTabs = null;
      }
      group.frame = null;
      if (group.tabFrame != null) {
        View scrollView = group.tabFrame.scrollView;
        if (scrollView != null) {
          // The pending auto-scroll callback is removed and scheduled is cleared, so nothing
          // already posted runs against the destroyed frame.
          scrollView.removeCallbacks(group.tabFrame.scrollTask);
          group.tabFrame.scheduled = false;
        }
        group.tabFrame = null;
      }
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    TabManager manager = TabManager.instance;
    // An open tab popup is unhighlighted, dismissed and flagged as closed before the activity
    // leaves the foreground.
    if (manager.popupShowing) {
      TabManager.setPopupHighlighted(false);
      PopupWindow popupWindow = manager.popupWindow;
      if (popupWindow != null) {
        popupWindow.dismiss();
      }
      manager.popupShowing = false;
    }
    TabGroup activeGroup = manager.activeGroup;
    if (activeGroup != null) {
      activeGroup.restoreSelection();
    }
  }
}

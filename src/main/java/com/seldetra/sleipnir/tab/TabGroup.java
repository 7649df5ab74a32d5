/*
 * Holds one colored group of browser tabs: the ordered tab list, the selected tab or its index,
 * and a history of which tabs were active, plus the strip views that show them. loadState rebuilds
 * the tabs from a saved dictionary. inflateView builds the strip once and attaches each existing
 * tab to it. unjoinTab detaches a tab, picks the next selection from the closed-tab focus setting,
 * and uses computeScrollBounds and animateTabs to slide the remaining tabs into place.
 * restoreSelection then selects a tab, creating one with the home page when the group is empty.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import app.http.AppUtils;
import app.http.ViewUtils;
import app.http.ViewUtils2;
import app.main.listeners.MarketLinkDialogListener;
import app.media.AppController;
import app.media.Constants;

import app.dialog.AlertParams;

import app.dialog.AlertDialogBuilder;

import app.events.EventBus;

import app.json.Dict;
import app.json.DictArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class TabGroup {
    /**
     * Used here to inflate layouts and to reach the current activity for dialogs.
     */
    public static final AppController logger = AppController.INSTANCE;

    /**
     * Indexed by groupIndex, so a group index must lie within these six entries; tabTextColors
     * matches it entry by entry.
     */
    public static final int[] tabColors = {
        R.color.tab_indicator_color_red,
        R.color.tab_indicator_color_green,
        R.color.tab_indicator_color_orange,
        R.color.tab_indicator_color_blue,
        R.color.tab_indicator_color_purple,
        R.color.tab_indicator_color_black
    };

    public static final int[] tabTextColors = {
        R.color.tab_indicator_text_color_red,
        R.color.tab_indicator_text_color_green,
        R.color.tab_indicator_text_color_orange,
        R.color.tab_indicator_text_color_blue,
        R.color.tab_indicator_text_color_purple,
        R.color.tab_indicator_text_color_black
    };

    public static final int tabEdgePadding = AppUtils.getDimenPx(R.dimen.tab_edge_padding);

    public final TabPresenter host;

    /**
     * Host handed to every Tab this group builds in loadState and createTab, as opposed to host,
     * the presenter that owns the group.
     */
    public final TabPresenter internalHost = new TabPresenter(this);

    public final int groupIndex;

    /**
     * Outer container: updateVisibility needs it non-null, and animateTabs and TabScrollListener
     * look views up inside it.
     */
    public FrameLayout frame;

    public LinearLayout tabStrip;

    public LinearLayout pinnedTabs;

    public AutoScroller tabFrame;

    public HorizontalScrollView scrollView;

    public LinearLayout menuLayout;

    public final LinkedList<Tab> tabs = new LinkedList<>();

    public Tab selectedTab;

    /**
     * Fallback position used when selectedTab is null; unjoinTab, loadState and restoreSelection
     * each rewrite or clamp it.
     */
    public int selectedIndex = 0;

    /**
     * Activation history with the most recent tab last; unjoinTab reads getLast() as the previous
     * tab, and loadState refills it from saved GUIDs.
     */
    public final LinkedList activeTabs = new LinkedList();

    public TabGroup(TabPresenter host, int groupIndex, Dict state) {

        this.host = host;
        this.groupIndex = groupIndex;

        // Runs in the constructor, so tabs are restored before any strip view exists; inflateView
        // attaches them later.
        this.loadState(state);
    }

    public static void unjoinTab(TabGroup group, Tab tab, boolean animate) {

        LinkedList tabs = group.tabs;
        // Taken before removal so animateTabs knows which tabs sat left of the gap; for a tab not
        // in the list it is -1, which sends every tab down the right-hand path.
        int removedIndex = tabs.indexOf(tab);
        if (!tabs.remove(tab)) {

            AppController.logError("An unknown tab is being unjoined from a group");
        }

        // Drop every occurrence of the tab from the activation history
        LinkedList activeTabs = group.activeTabs;
        while (activeTabs.remove(tab)) {
        }

        Tab selected = group.selectedTab;
        if (tab == selected) {

            group.selectedTab = null;

            // Only these two setting values change selectedIndex here; for any other value it
            // keeps its old number.
            String focusMode = Constants.defaultInstance.closedTabFocus.getValue();
            if ("FOCUS_LEFT_TAB".equals(focusMode)) {

                // With selectedIndex 3 this gives 2; with 0 it stays 0.
                group.selectedIndex = Math.max(0, group.selectedIndex - 1);
            } else if ("FOCUS_PREVIOUS_TAB".equals(focusMode)) {

                Tab previous = null;
                if (activeTabs.size() > 0) {

                    previous = (Tab) activeTabs.getLast();
                }

                // An empty history falls back to the left-tab rule; otherwise the index is looked
                // up in the already shortened list.
                if (previous != null) {

                    group.selectedIndex = tabs.indexOf(previous);
                } else {

                    group.selectedIndex = Math.max(0, group.selectedIndex - 1);
                }
            }
        } else {

            // The selection survives, but its index shifts when a tab to its left is removed, so
            // it is looked up again.
            group.selectedIndex = tabs.indexOf(selected);
        }

        // No animation once the last tab is gone, since nothing is left to slide.
        boolean animated = !tabs.isEmpty() && animate;

        // Bounds are measured with the closing tab's view excluded, before that view leaves the
        // strip.
        TabOffsets offsets = group.computeScrollBounds(false, tab.tabView != null ? tab.tabView.views.root : null);
        LinearLayout tabStrip = group.tabStrip;
        ViewGroup menuLayout = group.menuLayout;
        int distance = offsets.scrollAdjust;

        // The touch listener is cleared first so the leaving view takes no more input while it
        // animates out.
        if (tab.tabView != null) {

            TabView views = tab.tabView.views;
            views.root.setOnTouchListener(null);
            views.removeFrom(tabStrip, animated, distance);
            tab.tabView = null;
        }

        if (menuLayout != null) {

            menuLayout.removeView(tab.favicon);
        }

        LinearLayout pinnedTabs = group.pinnedTabs;
        if (pinnedTabs != null) {

            GroupTabView groupView = tab.groupView;
            if (groupView != null) {

                groupView.locked = true;
                groupView.viewHolder.removeFrom(pinnedTabs, false, 0);
                tab.groupView = null;
            }

            group.updateVisibility();
        }

        if (animated) {

            // Tabs left of the removed slot start at minScroll and the rest at maxScroll, then
            // slide back to zero offset.
            group.animateTabs(removedIndex, offsets.minScroll, offsets.maxScroll);
        }
    }

    public final void loadState(Dict state) {

        // Both flags admit locked and current tabs, so every tab is closed without animation and
        // the group holds only what the dictionary lists.
        closeTabs(true, false, true);

        // GUID to Tab, filled as tabs are built in TABS order; a later tab with the same GUID
        // replaces an earlier one, and tabs without a GUID cannot appear in the history.
        HashMap tabMap = new HashMap();
        DictArray tabsData = ViewUtils2.getArray("TABS", state);

        if (tabsData != null) {

            int tabIndex = 0;
            while (true) {

                if (tabIndex >= tabsData.items.size()) {

                    break;
                }

                Dict tabData = ViewUtils2.getDictAt(tabsData, tabIndex);
                Tab tab = new Tab(this.internalHost, tabIndex, tabData, null);

                String guid = tab.guid;
                if (guid != null) {

                    tabMap.put(guid, tab);
                }

                ++tabIndex;
            }
        }

        // Defaults to 0 and is not range-checked here; restoreSelection clamps it later.
        this.selectedIndex = ViewUtils2.getInt(state, "LAST_ACTIVE_INDEX", 0);

        DictArray activeIds = ViewUtils2.getArray("ACTIVE_TAB_LIST", state);
        // When the list is absent, the existing history is kept rather than cleared; ids that
        // match no restored tab are skipped.
        if (activeIds != null) {

            LinkedList activeData = this.activeTabs;
            activeData.clear();

            for (int i = 0; i < activeIds.items.size(); ++i) {

                String id = ViewUtils2.getStringAt(activeIds, i);

                if (id != null) {

                    Tab tab = (Tab) tabMap.get(id);

                    if (tab != null) {

                        activeData.add(tab);
                    }
                }
            }
        }
    }

    public final void inflateView() {

        // Runs once: later calls return because scrollView is already set.
        if (this.scrollView != null) {

            return;
        }

        this.scrollView = (HorizontalScrollView) logger.inflateView(R.layout.frame_tabs);

        HorizontalScrollView view = this.scrollView;
        this.tabStrip = (LinearLayout) view.findViewById(R.id.tabs_container);

        FilteredImageView newTab = (FilteredImageView) this.tabStrip.findViewById(R.id.tab_add_button);
        newTab.setDefaultColorFilter(tabColors[this.groupIndex]);
        newTab.setOnClickListener(new ClickHandler(1, this));

        this.menuLayout = new LinearLayout(AppUtils.appContext);
        this.menuLayout.setBackgroundResource(R.drawable.frame_tab_selector_background);
        this.menuLayout.setGravity(Gravity.CENTER_VERTICAL);

        Iterator tabs = this.tabs.iterator();

        int index = 0;
        while (tabs.hasNext()) {

            Tab oldTab = (Tab) tabs.next();
            // Tabs restored before the strip existed are attached now, each at its list position.
            oldTab.attachViews(this.tabStrip, menuLayout, index, false);
            ++index;
        }

        EventBus bus = EventBus.instance;
        // Registered on the event bus and also run once right away, so its effect applies now as
        // well as on later events.
        ActionRunnable animationHandler = new ActionRunnable(2, newTab);
        bus.listeners.add(animationHandler);
        animationHandler.run();
    }

    /**
     * someTabs admits locked tabs and tab2 admits the current tab; a tab is closed only when both
     * checks pass. After a close, --i cancels the coming ++i, so the same slot is examined again
     * rather than skipping the tab that follows. previousTab is computed before the close, so
     * reaching what was the last index ends the loop.
     */
    public final void closeTabs(boolean someTabs, boolean animate, boolean tab2) {

        int i = 0;
        while (i < this.tabs.size()) {

            Tab tab = (Tab) this.tabs.get(i);

            boolean previousTab = i >= this.tabs.size() - 1;

            if (someTabs || !tab.locked) {

                if (tab2 || !tab.isCurrent()) {

                    tab.saveAndClose(animate);
                    --i;
                }
            }

            if (!previousTab) {

                ++i;
            } else {

                break;
            }
        }
    }

    public final int getColor() {
        return tabColors[this.groupIndex];
    }

    public final void updateVisibility() {

        // Needs frame to be set. With tabs present, the tab frame gets the clear-space left
        // padding and the separator shows; with none, left padding becomes 0 and the separator is
        // gone.
        boolean noTabs = this.tabs.isEmpty();

        int clearSpace = 0;
        if (!noTabs) {

            clearSpace = AppUtils.getDimenPx(R.dimen.tab_separation_clear_space);
        }

        FrameLayout frame = this.frame;

        View tabStrip = frame.findViewById(R.id.tab_frame);
        PorterDuff.Mode tintMode = ViewUtils.TINT_MODE;
        if (clearSpace < 0) {

            clearSpace = tabStrip.getPaddingLeft();
        }

        tabStrip.setPadding(clearSpace, tabStrip.getPaddingTop(), tabStrip.getPaddingRight(), tabStrip.getPaddingBottom());

        frame.findViewById(R.id.tab_separator).setVisibility(noTabs ? View.GONE : View.VISIBLE);
    }

    public final Tab getTab(int index) {

        // Any index outside the list, negative included, gives null, so callers can pass
        // selectedIndex unchecked.
        if (index >= 0 && index < this.tabs.size()) {

            return (Tab) this.tabs.get(index);
        } else {

            return null;
        }
    }

    public final void restoreSelection() {

        TabManager manager = (TabManager) this.host.owner;

        // Nothing to do when this group is already active and has a selection.
        if (manager.activeGroup == this && this.selectedTab != null) {

            return;
        }

        Tab tab;
        if (this.tabs.isEmpty()) {

            tab = this.createTab(0);
            tab.loadHomePage();
        } else if (this.tabs.contains(this.selectedTab)) {

            tab = this.selectedTab;
        } else {

            // Clamped into range: selectedIndex 7 with three tabs becomes 2, and -1 becomes 0.
            this.selectedIndex = Math.max(0, Math.min(this.selectedIndex, this.tabs.size() - 1));
            tab = (Tab) this.tabs.get(this.selectedIndex);
        }

        tab.select();
    }

    public final Tab createTab(int offset) {

        // offset is passed to the Tab as its position, with no saved data.
        Tab tab = new Tab(this.internalHost, offset, null, null);

        return tab;
    }

    public final void updateTabPadding(int width, int padding, int rightPadding) {

        final TabGroup group = this;

        // Returns before inflateView has built the strip.
        if (group.tabStrip == null) {

            return;
        }

        int edgePadding;

        if (Constants.defaultInstance.useEdgePadding.getValue()) {

            edgePadding = tabEdgePadding;
        } else {

            edgePadding = 0;
        }

        int tabWidth = TabView.getWidth();
        int tabCount = group.tabs.size();
        int totalWidth = tabWidth * tabCount + edgePadding;
        int translation = width - padding - rightPadding;
        int maxWidth = rightPadding + edgePadding;

        // Sets either left or right padding from how far padding differs from rightPadding plus
        // edge padding, then trims it so tabs plus padding never exceed the space between the
        // insets. Example with edge padding 40, tab width 100 and 3 tabs: totalWidth 340. With
        // width 1000, padding 50 and rightPadding 20, translation is 930 and maxWidth 60, so left
        // padding becomes 60-50 = 10; the overflow term 10+340-930 is negative, so 10 stays.
        if (padding < maxWidth) {

            padding = Math.max(0, maxWidth - padding);
            padding = Math.max(0, padding - Math.max(0, totalWidth + padding - translation));
            group.tabStrip.setPadding(padding, 0, 0, 0);
        } else {

            // padding equal to maxWidth needs no adjustment.
            if (padding <= maxWidth) {

                return;
            }

            padding = Math.max(0, padding - rightPadding - edgePadding);
            padding = Math.max(0, padding - Math.max(0, totalWidth + padding - translation));
            group.tabStrip.setPadding(0, 0, padding, 0);
        }
    }

    public final void animateTabs(int startIndex, int translationLeft, int translationRight) {

        // No-op until inflateView has built the views.
        if (this.scrollView == null) {

            return;
        }

        // Each tab's strip view and pinned view start offset and slide to 0. Example: with
        // startIndex 2, tabs 0 and 1 use translationLeft and the rest translationRight.
        for (int i = 0; i < this.tabs.size(); ++i) {

            Tab tab = (Tab) this.tabs.get(i);
            int translationX;
            if (i < startIndex) {

                translationX = translationLeft;
            } else {

                translationX = translationRight;
            }

            if (tab.tabView != null) {

                ViewUtils.slideHorizontally(tab.tabView.views.root, translationX, 0.0F);
            }

            if (tab.groupView != null) {

                ViewUtils.slideHorizontally(tab.groupView.viewHolder.root, translationX, 0.0F);
            }
        }

        View addButton = this.tabStrip.findViewById(R.id.tab_add_button);
        if (addButton != null && addButton.getVisibility() == View.VISIBLE) {

            ViewUtils.slideHorizontally(addButton, translationRight, 0.0F);
        }

        // frame is searched as well, so an add button found there also slides with
        // translationRight.
        View scrollView = this.frame;
        View addButton2 = null;
        if (scrollView != null) {

            addButton2 = scrollView.findViewById(R.id.tab_add_button);
        }

        if (addButton2 != null) {

            ViewUtils.slideHorizontally(addButton2, translationRight, 0.0F);
        }
    }

    public final TabOffsets computeScrollBounds(boolean isRtl, FrameLayout exclude) {

        // Without a strip, all three offsets stay 0.
        if (this.scrollView == null) {

            TabOffsets offsets = new TabOffsets();

            return offsets;
        }

        ViewGroup tabsLayout = this.tabStrip;
        PorterDuff.Mode tintMode = ViewUtils.TINT_MODE;

        int scrollAdjust = 0;
        int tabsWidth = 0;
        // Sums child widths except exclude, so a closing tab is measured as already gone.
        for (int i = 0; i < tabsLayout.getChildCount(); ++i) {

            View child = tabsLayout.getChildAt(i);
            if (exclude == null || exclude != child) {

                tabsWidth += tabsLayout.getChildAt(i).getWidth();
            }
        }

        int contentWidth = tabsWidth + tabsLayout.getPaddingLeft();

        // How far the strip can scroll; any scrollX beyond this is treated as overshoot and
        // subtracted below.
        int maxScroll = Math.max(0, contentWidth + tabsLayout.getPaddingRight() - this.scrollView.getWidth());

        int freeWidth = Math.max(0, this.scrollView.getWidth() - tabsWidth);
        int leftSpace = (freeWidth + tabsLayout.getPaddingLeft() - tabsLayout.getPaddingRight()) / 2;
        int rightSpace = (freeWidth - tabsLayout.getPaddingLeft() + tabsLayout.getPaddingRight()) / 2;
        int width = TabView.getWidth();

        int translateX;
        int maxOffset;
        if (isRtl) {

            // Right-to-left variant: the left-side offset is positive and bounded by leftSpace,
            // and scrollAdjust stays 0.
            translateX = Math.min(leftSpace, -Math.min(rightSpace, width / 2) + width);
            maxOffset = -width + translateX;
        } else {

            // Example: scroll width 500, tabs 300, left padding 20, right 0, tab width 120,
            // scrollX 0. Then maxScroll is 0, freeWidth 200 and leftSpace 110, so minScroll =
            // -min(110, 60) = -60, maxScroll = 60 and scrollAdjust 0. With scrollX 30, both
            // offsets shift by -30 and scrollAdjust is -30.
            translateX = -Math.min(leftSpace, width / 2) - Math.max(0, this.scrollView.getScrollX() - maxScroll);
            scrollAdjust = -Math.max(0, this.scrollView.getScrollX() - maxScroll);
            maxOffset = width + translateX;
        }

        TabOffsets centerFocus = new TabOffsets();
        centerFocus.minScroll = translateX;
        centerFocus.maxScroll = maxOffset;
        centerFocus.scrollAdjust = scrollAdjust;

        return centerFocus;
    }

    /**
     * Never runs onAccepted itself; it goes to the yes handler along with the checkbox and
     * singleTab.
     */
    public final void confirmClose(boolean singleTab, ActionRunnable onAccepted) {

        AppController instance = logger;
        View layout = instance.inflateView(R.layout.dialog_confirm_close_tabs);
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.confirm_checkbox);

        AlertDialogBuilder builder = new AlertDialogBuilder(instance.currentActivity());
        builder.setTitle(android.R.string.dialog_alert_title);
        ((AlertParams) builder.params).view = layout;
        builder.setPositiveButton(android.R.string.yes, new ConfirmCloseListener(this, checkBox, singleTab, onAccepted));
        builder.setNegativeButton(android.R.string.no, new MarketLinkDialogListener(2));

        builder.show();
    }

    public final void updateTabColors() {

        // The foreground tab, or the tab at selectedIndex when nothing is selected, is refreshed
        // first, then every other tab exactly once.
        Tab foregroundTab = this.selectedTab;
        if (foregroundTab == null) {

            foregroundTab = this.getTab(this.selectedIndex);
        }

        if (foregroundTab != null) {

            foregroundTab.model.updateVisibility();
        }

        for (Object tab : this.tabs) {

            Tab backgroundTab = (Tab) tab;
            if (backgroundTab != foregroundTab) {

                backgroundTab.model.updateVisibility();
            }
        }
    }
}

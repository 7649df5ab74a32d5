/*
 * Helper whose single owner object is cast to the type each method needs. This lets one class act
 * as archive-file filter, tab closer, custom-scheme dispatcher, tab-group selection and insertion
 * logic, badge and history refresher, touch forwarder, progress-view remover and link context
 * menu. selectTab and insertTab keep a TabGroup's tab list, selection and views in step. They then
 * update the main overlay's panels only while a MainActivity exists. insertTab calls selectTab
 * when the inserted tab was current and has not changed group.
 */
package com.seldetra.sleipnir.tab;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileFilter;

import com.seldetra.sleipnir.main.MainActivity;

import actions.ViewPagerAction;
import app.media.AppController;
import app.media.BaseActivity;
import app.adblock.MultiKindHolder;
import app.main.listeners.BrowserFileFilter;
import app.main.listeners.MenuPresenterCallback;
import app.font.ActionMenuDialog;
import app.history.HistoryDatabase;
import app.history.HistoryDatabaseHolder;
import app.settings.ViewModeDatabase;
import scheme.SchemeHandler;
import scheme.SchemeHandlerHolder;
import scheme.SchemeRequest;
import app.autofill.BackgroundTask;
import app.autofill.BackgroundTask2;
import app.browser.overlay.AutoHideView;
import app.browser.overlay.CardListPanel;
import app.browser.overlay.FeedPanel;
import app.browser.overlay.MainOverlayController;
import app.browser.overlay.OverlayLayer;
import app.browser.overlay.ProgressIndicator;
import app.browser.overlay.TabListHolder;
import app.browser.overlay.ToggleFlagAction;
import app.http.ExecutorHolder;
import app.http.ViewUtils2;

/**
 * The owner type depends on the method. release, resolveRequest, release2 and showContextMenu need
 * a Tab. selectTab and insertTab need a TabGroup. forwardTouch needs a
 * CustomWebChromeClient. removeProgressView needs a WebTab. accept needs a File. Any other owner throws
 * ClassCastException.
 */
public final class TabPresenter implements FileFilter {
    public final Object owner;

    public TabPresenter(Object owner) {
        this.owner = owner;
    }

    /** With a File owner (the tab's current archive): selects every other archive of the folder. */
    @Override
    public boolean accept(File file) {
        // BrowserFileFilter(1) receives the parent folder and the name separately; the owner is
        // excluded with File.equals, which compares path names, so it must be spelled the same way
        // as the listed files.
        return !file.equals(this.owner) && new BrowserFileFilter(1).accept(file.getParentFile(), file.getName());
    }

    /** Closes the tab (its load went to another app or to the extension store). */
    public void release() {
        ((Tab) this.owner).saveAndClose(true);
    }

    /**
     * Returns null unless the URL starts with SchemeHandler's prefix; in that case a SchemeRequest
     * for this Tab is submitted to the shared executor and its handle is returned.
     */
    public MultiKindHolder resolveRequest(String url) {
        MultiKindHolder handler = null;

        String label = SchemeHandler.label;
        SchemeHandler delegateManager = SchemeHandlerHolder.instance;
        if (url != null && url.startsWith(SchemeHandler.urlPrefix)) {
            SchemeRequest delegate = new SchemeRequest(0, delegateManager, (Tab) this.owner, url);
            handler = ExecutorHolder.executor.submit(delegate);
        }

        return handler;
    }

    /**
     * Makes tab the group's selection. The index comes from indexOf, so a tab that is not in tabs
     * gives -1. The tab is added to activeTabs and the group's view is inflated before the overlay
     * is touched.
     */
    public void selectTab(Tab tab) {
        TabGroup tg = (TabGroup) this.owner;
        tg.selectedTab = tab;
        tg.selectedIndex = tg.tabs.indexOf(tab);
        tg.activeTabs.add(tab);
        tg.inflateView();

        TabPresenter tgHolder = tg.host;
        View scrollView = tg.scrollView;
        LinearLayout menuLayout = tg.menuLayout;
        TabManager tabManager = (TabManager) tgHolder.owner;
        // The group also becomes the manager's active group if it was not already.
        if (tabManager.activeGroup != tg) {
            tabManager.activeGroup = tg;
        }

        MenuPresenterCallback tgHolder2 = tabManager.tabGroupsHolder;
        MultiKindHolder token = MainActivity.pendingHolder;
        // Overlay updates run only while a MainActivity exists; otherwise only the group's fields
        // change, and the tab-bar centering action still runs at the end.
        if (BaseActivity.appState.mainActivity != null) {
            MainOverlayController overlay = ((MainActivity) tgHolder2.owner).uiController;
            Tab current = TabManager.instance.getActiveTab();
            // The toolbar panel is shown when the active tab is blank and hidden otherwise.
            boolean zoomExpand = current.isBlank();
            overlay.toolbarPanel.setPanelVisible(zoomExpand);

            TabListHolder spinnerHolder = overlay.spinnerHolder;
            View h = spinnerHolder.header;
            // If this group's scroll view is already the spinner header, only scrolling is needed.
            // Otherwise the old header is removed and the new one is added at firstIndex with
            // weight 1 and full height. It is added only if it has no parent, since addView throws
            // for a view that already has one.
            if (scrollView == h) {
                spinnerHolder.scrollToSelected(true);
            } else {
                ViewGroup container = spinnerHolder.container;
                if (h != null) {
                    container.removeView(h);
                }

                spinnerHolder.header = scrollView;
                if (scrollView.getParent() == null) {
                    View header1 = spinnerHolder.header;
                    int firstIndex = spinnerHolder.firstIndex;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1.0F);
                    container.addView(header1, firstIndex, params);
                }

                spinnerHolder.postLayout();
                spinnerHolder.scrollToSelected(false);
            }

            FeedPanel panel = overlay.panel;
            panel.clear();
            panel.setTab(current);
            panel.layoutItems();
            TabManager instance = TabManager.instance;
            // The feed panel is expanded when there is no TabManager or when its active tab is
            // blank.
            panel.expanded = instance == null || instance.getActiveTab().isBlank();
            panel.applyState();

            // The progress indicator is stopped for an idle tab; while the tab loads, it is set to
            // the tab's progress and archive flag.
            boolean notLoading = !current.model.isLoading();
            ProgressIndicator control = overlay.progressHolder;
            if (notLoading) {
                control.setRunning(false);
            } else {
                WebTab m = current.model;
                control.setProgress(m.progress, m.fromArchive);
            }

            AppController settings = MainOverlayController.settings;
            AutoHideView autoHideView = overlay.toolbarHolder;
            View msg = autoHideView.view;
            // The group's menuLayout replaces the previous auto-hide view in the overlay
            // container; it is added as GONE and is shown again only when the activity is
            // fullscreen.
            if (msg != menuLayout) {
                OverlayLayer local = autoHideView.owner;
                if (msg != null) {
                    local.host.container.removeView(msg);
                }

                autoHideView.view = menuLayout;
                if (menuLayout != null) {
                    local.host.container.addView(menuLayout, -1, ViewUtils2.createLayoutParams(81));
                    autoHideView.view.setVisibility(View.GONE);
                }
            }

            if (settings.mainActivity.isFullscreen()) {
                autoHideView.showView();
            }

            CardListPanel menuHolder = overlay.menuHolder;
            // hiding is true when this group's scroll view was already the card panel's header;
            // the flag is applied to all three item lists before the header is reassigned.
            boolean hiding = scrollView == menuHolder.header;
            ToggleFlagAction action = new ToggleFlagAction(hiding);
            CardListPanel.forEachItem(menuHolder.tabBarItems, action);
            CardListPanel.forEachItem(menuHolder.collapsedItems, action);
            CardListPanel.forEachItem(menuHolder.expandedItems, action);
            menuHolder.header = scrollView;

            View hintView = overlay.hintView;
            if (hintView != null) {
                overlay.container.removeView(hintView);
                overlay.hintView = null;
            }
        }

        // Runs after every selection, whether or not a MainActivity exists.
        ViewPagerAction.SCROLL_TAB_BAR_CENTERING_ACTIVE.activate();
    }

    /**
     * Moves or adds tab into this group at position, which is clamped to the list size; e.g.
     * position 9 in a group of 4 becomes 4, an append. A tab coming from another group is first
     * unjoined there and loses its current status. A move within the same group keeps that status.
     */
    public void insertTab(Tab tab, int position, TabGroup fromGroup) {
        boolean flag = tab.isCurrent();
        TabGroup toGroup = (TabGroup) this.owner;
        if (fromGroup != null) {
            TabGroup.unjoinTab(fromGroup, tab, false);
            if (toGroup != fromGroup) {
                flag = false;
            }
        }

        int index = Math.min(position, toGroup.tabs.size());

        // Existing tabs are animated from offsets computed before the new tab is added to the
        // list.
        if (!toGroup.tabs.isEmpty()) {
            TabOffsets metrics = toGroup.computeScrollBounds(true, null);
            toGroup.animateTabs(index, metrics.minScroll, metrics.maxScroll);
        }

        toGroup.tabs.add(index, tab);
        LinearLayout tabStrip = toGroup.tabStrip;
        // Views are attached only for the parts of the group that exist: the tab strip and the
        // pinned list, and the pinned list also refreshes the group's visibility.
        if (tabStrip != null) {
            tab.attachViews(tabStrip, toGroup.menuLayout, index, true);
        }

        LinearLayout pinnedList = toGroup.pinnedTabs;
        if (pinnedList != null) {
            tab.createGroupView(pinnedList, index);
            toGroup.updateVisibility();
        }

        MenuPresenterCallback tgHolder = ((TabManager) toGroup.host.owner).tabGroupsHolder;
        MultiKindHolder token = MainActivity.pendingHolder;
        if (BaseActivity.appState.mainActivity != null) {
            MainOverlayController overlay = ((MainActivity) tgHolder.owner).uiController;
            // Only a brand-new tab, one with no source group, reveals the auto-hidden toolbar in
            // fullscreen.
            if (fromGroup == null) {
                boolean menuBarShown = MainOverlayController.settings.mainActivity.isFullscreen();
                AutoHideView autoHideView = overlay.toolbarHolder;
                if (menuBarShown) {
                    autoHideView.showView();
                }
            }

            TabListHolder spinnerHolder = overlay.spinnerHolder;
            spinnerHolder.postLayout();
        }

        // A current tab that stayed in its group is reselected through selectTab. Otherwise, after
        // a move, the manager's active group restores its own selection. The tab's model
        // visibility and its strip colour, taken from the owning group, are then refreshed.
        if (flag) {
            selectTab(tab);
        } else {
            if (fromGroup != null) {
                TabGroup activeGroup = ((TabManager) toGroup.host.owner).activeGroup;
                if (activeGroup != null) {
                    activeGroup.restoreSelection();
                }
            }

            WebTab model = tab.model;
            if (model != null) {
                model.updateVisibility();
            }

            TabStripView tabView = tab.tabView;
            if (tabView != null) {
                int grayColor = ((TabGroup) tabView.controller.tabHost.owner).getColor();
                tabView.views.applyLayout(grayColor);
            }
        }
    }

    /**
     * When storeHistory is set, a history-database task for the tab's URL is queued, with its
     * result going to a TabResultCallback. The strip's badge then shows the locked and archived
     * flags and its divider shows the unloaded state. Tabs shown from an archive have their
     * loading indicator stopped.
     */
    public void release2(boolean storeHistory) {
        Tab tab = (Tab) this.owner;
        if (storeHistory) {
            AppController app = HistoryDatabase.logger;
            HistoryDatabase holder = HistoryDatabaseHolder.instance;
            String url = tab.model.url;
            BackgroundTask task = new BackgroundTask(holder, 10, url);
            holder.executor.submit(task).setWaiter(new TabResultCallback(tab, 3));
        }

        TabStripView tabView = tab.tabView;
        if (tabView != null) {
            boolean locked = tab.locked;
            boolean fromArchive = tab.model.fromArchive;
            tabView.views.setBadge(locked, fromArchive);
            TabStripView tabView1 = tab.tabView;
            boolean unloaded = tab.model.isUnloaded();
            tabView1.views.setDivider(unloaded);
            if (tab.model.fromArchive) {
                tab.tabView.setLoading(false);
            }
        }
    }

    public void forwardTouch(MotionEvent view) {
        // Passes the touch event to WebTab.onVideoTouch for the tab this chrome client belongs to.
        CustomWebChromeClient client = (CustomWebChromeClient) this.owner;
        WebTab.onVideoTouch(client.tab, view);
    }

    public void removeProgressView(View view) {
        WebTab webTab = (WebTab) this.owner;
        // Walks WebTab, Tab, TabGroup, TabManager and MainActivity to reach the overlay; the
        // progress view is removed only if it is still the one passed in, so a stale request
        // cannot remove a newer view.
        Tab tab = (Tab) webTab.context.owner;
        TabGroup tabGroup = (TabGroup) tab.tabHost.owner;
        TabManager tm = (TabManager) tabGroup.host.owner;
        MenuPresenterCallback pc = tm.tabGroupsHolder;
        MainOverlayController e = ((MainActivity) pc.owner).uiController;
        View e2 = e.progressView;
        if (e2 == view) {
            if (e2 != null) {
                e.contentsFrame.removeView(e2);
            }

            e.progressView = null;
        }
    }

    /**
     * Builds a long-press menu. With a blank urlStr the dialog is still given the tab's own URL,
     * but every item tied to urlStr is disabled. One of those items also requires urlStr to start
     * with http. One clipboard item uses the userAgent argument instead of the link. Image items
     * need a non-empty imageUrl. The last item is enabled only when imageUrl is null, not merely
     * empty.
     */
    public void showContextMenu(String urlStr, String imageUrl, String userAgent, String contentDisposition, String mimeType) {
        String url = urlStr;
        if (TextUtils.isEmpty(urlStr)) {
            url = ((Tab) this.owner).getUrl();
        }

        ActionMenuDialog menu = new ActionMenuDialog(Tab.DEFAULT_CHROME_STYLE.currentActivity(), url);
        boolean allowImageTasks = !TextUtils.isEmpty(urlStr);
        TabActionTask options = new TabActionTask(this, urlStr, 2);
        menu.addItem(2131821137, options, allowImageTasks);

        boolean canHide = !TextUtils.isEmpty(urlStr);
        TabActionTask hideAction = new TabActionTask(this, urlStr, 1);
        menu.addItem(2131821147, hideAction, canHide);

        boolean canDelete = !TextUtils.isEmpty(urlStr);
        TabActionTask deleteAction = new TabActionTask(this, urlStr, 0);
        menu.addItem(2131821146, deleteAction, canDelete);

        boolean canShare = !TextUtils.isEmpty(urlStr);
        ClipboardShareTask clipboardTask1 = new ClipboardShareTask(urlStr, 3);
        menu.addItem(2131821297, clipboardTask1, canShare);

        boolean canBookmark = !TextUtils.isEmpty(urlStr) && urlStr.startsWith("http");
        TabActionTask bookmarkAction = new TabActionTask(this, urlStr, 6);
        menu.addItem(2131821242, bookmarkAction, canBookmark);

        boolean canTranslate = !TextUtils.isEmpty(urlStr);
        ClipboardShareTask clipboardTask2 = new ClipboardShareTask(urlStr, 2);
        menu.addItem(2131820649, clipboardTask2, canTranslate);

        boolean canCopy = !TextUtils.isEmpty(urlStr);
        ClipboardShareTask clipboardTask3 = new ClipboardShareTask(urlStr, 1);
        menu.addItem(2131820732, clipboardTask3, canCopy);

        boolean canGoogle = !TextUtils.isEmpty(userAgent);
        ClipboardShareTask clipboardTask4 = new ClipboardShareTask(userAgent, 0);
        menu.addItem(2131820731, clipboardTask4, canGoogle);

        boolean canSelectImages = !TextUtils.isEmpty(imageUrl);
        TabActionTask imageTask1 = new TabActionTask(this, imageUrl, 5);
        menu.addItem(2131821144, imageTask1, canSelectImages);

        boolean canDownload = !TextUtils.isEmpty(imageUrl);
        BackgroundTask2 downloadOptions = new BackgroundTask2(imageUrl, contentDisposition, mimeType, 9, false);
        menu.addItem(2131821296, downloadOptions, canDownload);

        boolean canGoogleImages = !TextUtils.isEmpty(imageUrl);
        TabActionTask imageTask2 = new TabActionTask(this, imageUrl, 4);
        menu.addItem(2131821241, imageTask2, canGoogleImages);

        boolean canRequest = imageUrl == null;
        TabRefreshTask tabRefreshTask = new TabRefreshTask(this, 1);
        menu.addItem(2131821179, tabRefreshTask, canRequest);

        menu.show();
    }
}

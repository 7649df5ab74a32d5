package com.seldetra.sleipnir.tab;

import android.webkit.WebView;

import com.seldetra.sleipnir.main.MainActivity;

import app.media.AppController;
import app.media.BaseActivity;
import app.adblock.MultiKindHolder;
import app.main.listeners.MenuPresenterCallback;
import app.browser.overlay.CardListPanel;
import app.browser.overlay.FeedPanel;
import app.browser.overlay.MainOverlayController;
import app.browser.overlay.ProgressIndicator;
import app.browser.overlay.TabListHolder;
import app.browser.overlay.ToggleFlagAction;
import app.http.FileUtils;

public final class TabStateUpdater implements Runnable {
    public final WebTab tab;
    public final int state;

    public TabStateUpdater(WebTab tab, int state) {
        this.tab = tab;
        this.state = state;
    }

    @Override
    public final void run() {
        WebTab tab = this.tab;
        // isLoading is read before and after the new state is stored, and only a change in that
        // result counts; e.g. a progress of 60 that leaves the loading state unchanged does
        // nothing, while 100 still triggers onPageLoaded.
        boolean wasLoading = this.tab.isLoading();
        int progress = tab.progress = this.state;

        // The loading state changed while a view exists
        if (wasLoading != tab.isLoading() && tab.view != null) {
            boolean tabLoading = this.tab.isLoading();
            if (tabLoading) {
                // fromArchive is captured here and later decides whether the strip shows a loading
                // indicator.
                boolean fromArchive = this.tab.fromArchive;
                TabPresenter context = this.tab.context;
                Tab tabHolder = (Tab) context.owner;
                tabHolder.tabObserver.entries.clear();
                MenuPresenterCallback progressHolder = ((TabManager) ((TabGroup) tabHolder.tabHost.owner).host.owner).tabGroupsHolder;
                MultiKindHolder token = MainActivity.pendingHolder;
                // Overlay resets happen only for the current tab while a MainActivity exists. The
                // feed is cleared and collapsed unless the active tab is blank. Progress starts at
                // 3 with the active tab's archive flag. The tab list scrolls to the selection, and
                // every card item gets the flag set.
                if (BaseActivity.appState.mainActivity != null && tabHolder.isCurrent()) {
                    MainOverlayController overlay = ((MainActivity) progressHolder.owner).uiController;
                    FeedPanel feedPanel = overlay.panel;
                    feedPanel.clear();
                    if (feedPanel.expanded && !TabManager.instance.getActiveTab().isBlank()) {
                        feedPanel.expanded = false;
                        feedPanel.applyState();
                    }

                    boolean indicatorActivated = TabManager.instance.getActiveTab().model.fromArchive;

                    ProgressIndicator spinnerHolder = overlay.progressHolder;
                    spinnerHolder.setProgress(3, indicatorActivated);
                    TabListHolder navHolder = overlay.spinnerHolder;
                    navHolder.scrollToSelected(true);

                    CardListPanel menuHolder = overlay.menuHolder;
                    ToggleFlagAction action = new ToggleFlagAction(true);
                    CardListPanel.forEachItem(menuHolder.tabBarItems, action);
                    CardListPanel.forEachItem(menuHolder.collapsedItems, action);
                    CardListPanel.forEachItem(menuHolder.expandedItems, action);
                }

                TabStripView tabView = tabHolder.tabView;
                if (tabView != null) {
                    // A page loaded from an archive shows no loading indicator in its strip.
                    tabView.setLoading(!fromArchive);
                    Tab.updateTitles(tabHolder);
                }

                // Script setup applies only to live pages, not to archived ones.
                if (!this.tab.fromArchive) {
                    // The interfaces follow the URL being loaded: they are added once when it is
                    // trusted and removed once it is not; webViewJsInjected prevents adding or
                    // removing them twice.
                    if (!this.tab.webViewJsInjected && FileUtils.isTrustedUrl(this.tab.url)) {
                        JsExternal db = new JsExternal(this.tab, null);
                        this.tab.view.webView.addJavascriptInterface(db, "external");

                        JsSleipnirMobile extLauncher = new JsSleipnirMobile(this.tab, null);
                        this.tab.view.webView.addJavascriptInterface(extLauncher, "SleipnirMobile");
                        this.tab.webViewJsInjected = true;
                    } else if (this.tab.webViewJsInjected && !FileUtils.isTrustedUrl(this.tab.url)) {
                        this.tab.view.webView.removeJavascriptInterface("external");
                        this.tab.view.webView.removeJavascriptInterface("SleipnirMobile");
                        this.tab.webViewJsInjected = false;
                    }

                    if (!this.tab.view.webView.getSettings().getJavaScriptEnabled()) {
                        boolean isLocal = this.tab.url.startsWith("file://");
                        if (!isLocal) {
                            this.tab.view.webView.getSettings().setJavaScriptEnabled(true);
                        }
                    }
                }

                Tab currentHolder = (Tab) context.owner;
                if (currentHolder.isCurrent()) {
                    AppController ac = WebTab.app;
                    // When the app is not ready, WebView timers are resumed; resumeTimers acts on
                    // all WebViews in the process, so with no view a temporary WebView is created
                    // just for that call and destroyed at once.
                    if (!ac.ready) {
                        WebView wv2;
                        WebViewFrame view1 = this.tab.view;
                        if (view1 == null) {
                            wv2 = new WebView(ac.mainActivity);
                        } else {
                            wv2 = view1.webView;
                        }

                        wv2.resumeTimers();
                        if (view1 == null) {
                            wv2.destroy();
                        }
                    }
                }

                // A tab that is not current gets onResume; view is non-null here because the outer
                // check required it.
                if (!currentHolder.isCurrent()) {
                    this.tab.view.webView.onResume();
                }
            } else {
                WebTab.onPageLoaded(this.tab);
            }

            return;
        }

        if (progress == 100) {
            WebTab.onPageLoaded(this.tab);
        }
    }
}

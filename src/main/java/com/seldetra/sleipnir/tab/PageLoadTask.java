/*
 * Handles a URL reported for a CustomWebChromeClient's tab. An archived tab whose WebView shows a
 * different navigable URL gets a new WebView, the matching user-agent rule and a fresh load, and
 * then nothing else happens. Otherwise, the stored URL and title are updated for tabs that are not
 * archived, and a TabStateUpdater with the index is posted. If the main activity exists and this
 * tab is current, the progress indicator is updated from the active tab.
 */
package com.seldetra.sleipnir.tab;

import com.seldetra.sleipnir.main.MainActivity;

import app.adblock.MultiKindHolder;
import app.browser.overlay.MainOverlayController;
import app.browser.overlay.ProgressIndicator;
import app.http.ViewUtils2;
import app.main.listeners.MenuPresenterCallback;
import app.media.BaseActivity;
import app.settings.RuleDatabaseHolder;
import app.settings.UserAgentRule;
import app.settings.ViewModeDatabase;

public final class PageLoadTask implements Runnable
{
    public final CustomWebChromeClient client;
    public final String url;
    public final int index;

    @Override
    public final void run() {
        final CustomWebChromeClient client = this.client;
        final WebTab tab = client.tab;
        final boolean fromArchive = tab.fromArchive;
        final WebTab tab2 = client.tab;
        final String url = this.url;
        // The WebView's own URL is compared so that an archived tab already showing this URL is
        // not recreated.
        if (fromArchive && tab.isNavigableUrl(url) && !url.equals(tab2.view.webView.getUrl())) {
            tab2.recreateWebView(false);
            final String[] columns = ViewModeDatabase.columns;
            tab2.applyHistoryEntry((UserAgentRule)RuleDatabaseHolder.database.queryByPattern(url).takeValue());
            tab2.loadUrl(url, null);
            tab2.context.release2(false);
            return;
        }
        // A tab that is not loading, with a URL that is not navigable, ends the task here without
        // any update.
        if (!tab2.isLoading() && !tab2.isNavigableUrl(url)) {
            return;
        }
        if (!tab2.fromArchive) {
            WebTab.updateUrl(tab2, url, tab2.view.webView.getTitle());
        }
        ViewUtils2.post(new TabStateUpdater(tab2, this.index));
        final Tab tab3 = (Tab)tab2.context.owner;
        final MenuPresenterCallback tabGroupsHolder = ((TabManager)((TabGroup)tab3.tabHost.owner).host.owner).tabGroupsHolder;
        final MultiKindHolder launchState = MainActivity.pendingHolder;
        if (BaseActivity.appState.mainActivity == null || !tab3.isCurrent()) {
            return;
        }
        final MainOverlayController uiController = ((MainActivity)tabGroupsHolder.owner).uiController;
        final Tab activeTab = TabManager.instance.getActiveTab();
        // An idle active tab sets the indicator running; a loading one passes its progress and
        // archive flag instead.
        final boolean idle = !activeTab.model.isLoading();
        final ProgressIndicator progressHolder = uiController.progressHolder;
        if (idle) {
            progressHolder.setRunning(true);
            return;
        }
        final WebTab model = activeTab.model;
        progressHolder.setProgress(model.progress, model.fromArchive);
    }

    public PageLoadTask(final CustomWebChromeClient client, final String url, final int index) {
        this.client = client;
        this.url = url;
        this.index = index;
    }
}

/*
 * Runs one of two refresh actions on the Tab that owns the presenter. Code 0 cancels any pending
 * preview loader and clears the icon in the tab strip and group views. Any other code loads
 * Tab.CONCAT_VISIBLE_TEXT_SCRIPT into the tab's WebView.
 */
package com.seldetra.sleipnir.tab;

public final class TabRefreshTask implements Runnable {
    public final int action;
    public final TabPresenter presenter;

    public TabRefreshTask(TabPresenter presenter, int i) {
        this.action = i;
        this.presenter = presenter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0: {
                Tab tab = (Tab) this.presenter.owner;
                Runnable runnable = tab.previewLoader;
                if (runnable != null) {
                    // Removing the callback and nulling previewLoader keeps a queued preview from
                    // running after the icon is cleared.
                    Tab.DEFAULT_CHROME_STYLE.handler.removeCallbacks(runnable);
                    tab.previewLoader = null;
                }
                TabStripView tabView4 = tab.tabView;
                if (tabView4 != null) {
                    boolean active = tabView4.controller.isBlank();
                    // Passes null as the icon, along with whether the tab is blank, to each view
                    // that exists.
                    tabView4.views.setIcon(null, active);
                }
                GroupTabView tabView3 = tab.groupView;
                if (tabView3 != null) {
                    boolean active = tabView3.tabModel.isBlank();
                    tabView3.viewHolder.setIcon(null, active);
                }
                return;
            }
            default: {
                WebTab model = ((Tab) this.presenter.owner).model;
                String loadUrl = Tab.CONCAT_VISIBLE_TEXT_SCRIPT;
                WebViewFrame view = model.view;
                // With no view, nothing is loaded. The script string is passed to loadUrl as a
                // URL.
                if (view != null) {
                    view.webView.loadUrl(loadUrl);
                }
                return;
            }
        }
    }
}

/*
 * Runnable that loads a URL into a WebTab after a chain of checks that may send the URL elsewhere.
 * WebTab.resolveUrlIntent may end the load or replace the URL. .slex.js paths go to the extension
 * store, and a matching UserAgentRule may launch the URL itself. In each of those exits, a tab
 * that never got a view is released. Otherwise the WebView is created on demand, the rule is
 * applied, and the URL is loaded with the referrer.
 */
package com.seldetra.sleipnir.tab;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.media.AppController;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import userscript.PermissionWaitTask;
import app.settings.RuleDatabaseHolder;
import app.settings.UserAgentRule;
import app.settings.ViewModeDatabase;

public final class UrlLoader implements Runnable {
    public final WebTab tab;
    public final String url;
    public final String referrer;

    public UrlLoader(WebTab tab, String url, String referrer) {
        this.tab = tab;
        this.url = url;
        this.referrer = referrer;
    }

    @Override
    public final void run() {
        String url = this.url;
        // An empty or null URL does nothing, not even releasing the tab.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        TabEntry urlIntent = WebTab.resolveUrlIntent(url);
        // Only kind 3 continues, using the resolved url when it has one; any other kind ends the
        // load here.
        if (urlIntent.kind != 3) {
            // A tab that still has no view is closed through release, which calls saveAndClose,
            // since nothing will load into it.
            if (this.tab.view == null)
                this.tab.context.release();
            return;
        } else if (!TextUtils.isEmpty(urlIntent.url)) {
            url = urlIntent.url;
        }

        AppController tracker = ExtensionStore.appController;
        ExtensionStore store = ExtensionStoreHolder.instance;
        // Files ending in .slex.js are handed to the extension store instead of being loaded
        String lastPathSegment = Uri.parse(url).getLastPathSegment();
        if (lastPathSegment != null && lastPathSegment.toLowerCase().endsWith(".slex.js")) {
            new PermissionWaitTask(store, url, lastPathSegment, null).execute(new Void[0]);
            if (this.tab.view == null)
                this.tab.context.release();
            return;
        }

        String[] columns = ViewModeDatabase.columns;
        UserAgentRule inspector = (UserAgentRule) RuleDatabaseHolder.database.queryByPattern(url).takeValue();

        // A rule found for the url may take it over; launch returning true ends the load like the
        // other exits.
        if (inspector != null && inspector.launch(url)) {
            if (this.tab.view == null)
                this.tab.context.release();
            return;
        } else if (this.tab.view == null) {
            this.tab.createWebView();
            WebTab.disableScriptForFileUrl(this.tab.view.webView, url);
        }

        this.tab.applyHistoryEntry(inspector);
        // javascript: URLs are percent-decoded before loading and skip both updateUrl and the
        // idle-pause scheduling; other URLs are recorded on the tab before loading.
        if (URLUtil.isJavaScriptUrl(url)) {
            this.tab.view.loadUrl(Uri.decode(url), this.referrer);
        } else {
            WebTab.updateUrl(this.tab, url, "");
            this.tab.view.loadUrl(url, this.referrer);
            this.tab.scheduleIdlePause();
        }
    }
}

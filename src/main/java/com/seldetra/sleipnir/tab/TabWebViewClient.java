/*
 * Handles a WebTab's WebView callbacks. It blocks listed subresource hosts, decides how
 * navigations are handled, and shows dialogs for form resubmission, HTTP authentication and SSL
 * errors. Both shouldInterceptRequest overloads go through interceptUrl, and both
 * shouldOverrideUrlLoading overloads go through handleUrlOverride. The overloads that take only a
 * URL treat it as non-main-frame when intercepting, and as a main-frame, non-redirect load when
 * overriding. isAllowedUrl is the file URL gate shared by both paths. Tab fields such as
 * pendingUrl, pendingRunnable and closed are written here and read again by later checks.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.security.KeyChain;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import app.adblock.AdBlockFilter;
import app.adblock.ScrollWebView;
import app.adblock.EmptyInputStream;
import app.adblock.FilterHolder;
import app.adblock.TrieNode;
import app.dialog.AlertParams;
import app.autofill.BackgroundTask2;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.dialog.AlertDialogBuilder;
import app.settings.RuleDatabaseHolder;
import app.settings.UserAgentRule;
import userscript.PermissionWaitTask;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;

public final class TabWebViewClient extends WebViewClient {
    public final WebTab tab;

    /**
     * Set when the resubmission dialog is first shown. While it is true, further resubmission
     * requests are answered with dontResend without asking.
     */
    public boolean resubmitDialogShown = false;

    public TabWebViewClient(WebTab tab) {
        this.tab = tab;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        if (!tab.fromArchive) {
            // Skipped for tabs opened from an archive; for all other tabs, each loaded resource
            // URL goes through disableScriptForFileUrl.
            WebTab.disableScriptForFileUrl(view, url);
        }
    }

    @Override
    public final void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
        if (resubmitDialogShown) {
            try {
                // Any exception from sending is only logged, so the callback still returns
                // normally.
                dontResend.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        resubmitDialogShown = true;
        AlertDialogBuilder builder = new AlertDialogBuilder(WebTab.app.mainActivity);
        builder.setMessage(R.string.confirm_form_resubmission);
        builder.setPositiveButton(android.R.string.ok, new MessageClickListener(this, resend, 1));
        builder.setNegativeButton(android.R.string.cancel, new MessageClickListener(this, dontResend, 0));
        // Dismissing the dialog without a button is handled by a CancelMessageListener that holds
        // dontResend.
        CancelMessageListener cancelListener = new CancelMessageListener(this, dontResend);
        ((AlertParams) builder.params).onCancelListener = cancelListener;
        builder.show();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Sets closed to true at each page start; handleUrlOverride reads this flag when a rule
        // launches a redirected URL.
        tab.closed = true;
        // The favicon is handed to a BackgroundTask of kind 8, posted through ViewUtils2 rather
        // than handled inside this callback.
        ViewUtils2.post(new BackgroundTask(this, 8, favicon));
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (view != null) {
            try {
                String targetUrl = view.getUrl();
                // For the two listed URL prefixes, focus is cleared and requested again once
                // loading ends. Exceptions from getUrl or the focus calls are ignored.
                if (!TextUtils.isEmpty(targetUrl)
                        && (targetUrl.startsWith("https://www.google.co.jp")
                        || targetUrl.startsWith("https://m.youtube.com"))) {
                    view.clearFocus();
                    view.requestFocus();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptUrl(url, false);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // This overload passes the real main-frame flag, so main-frame documents skip host
        // blocking.
        return interceptUrl(request.getUrl().toString(), request.isForMainFrame());
    }

    public final WebResourceResponse interceptUrl(String url, boolean forMainFrame) {
        // Runs before the main-frame shortcut, so a refused file URL is answered with an empty
        // HTML body even for the main frame.
        if (!isAllowedUrl(url)) {
            return new WebResourceResponse("text/html", "UTF-8", new EmptyInputStream(1));
        }
        WebResourceResponse response = null;
        if (forMainFrame) {
            // Returning null lets the WebView load the main frame itself.
            return null;
        }
        AdBlockFilter filter = FilterHolder.instance;
        WebTab tab = this.tab;
        String domain = tab.domain;
        String pageUrl = tab.url;
        // Blocking is off on the listed search and video pages.
        if (Constants.defaultInstance.adBlockEnabled.getValue()
                && ((TextUtils.isEmpty(domain) || !domain.endsWith("search.yahoo.co.jp")
                        || !TextUtils.isEmpty(pageUrl) && pageUrl.startsWith("https://search.yahoo.co.jp/amp/"))
                && ((TextUtils.isEmpty(domain) || !domain.endsWith("find.vendor.example"))
                        && (TextUtils.isEmpty(pageUrl) || !pageUrl.contains("sp.nicovideo.jp/watch/"))))) {
            String host;
            if (url == null) {
                host = null;
            } else {
                host = Uri.parse(url).getHost();
            }
            // Only hosts that do not end with the tab's domain are checked; when domain is null,
            // every host is checked. For example, with domain example.com, cdn.example.com passes
            // unchecked.
            if (host != null && (domain == null || !host.endsWith(domain))) {
                ScrollWebView hosts = filter.blockedHosts;
                boolean blocked;
                synchronized (hosts) {
                    // shouldInterceptRequest runs off the UI thread, so the shared trie is read
                    // under the lock on hosts. The search starts from the host's last character.
                    blocked = ((TrieNode) hosts.root).matchesSuffix(host, host.length() - 1);
                }
                if (blocked) {
                    // The long counter is incremented under the filter's lock so that concurrent
                    // requests do not lose counts.
                    synchronized (filter) { filter.blockCount += 1L; }
                    response = new WebResourceResponse("text/html", "UTF-8", new EmptyInputStream(0));
                }
            }
        }
        // Null when no host matched, which lets the WebView fetch the resource normally.
        return response;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrlOverride(url, false, true);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrlOverride(request.getUrl().toString(), request.isRedirect(),
                request.isForMainFrame());
    }

    public final boolean handleUrlOverride(String url, boolean redirect, boolean forMainFrame) {
        final WebTab tab = this.tab;
        if (forMainFrame) {
            // Recorded before any early return, so onReceivedSslError can match errors against the
            // page being opened.
            tab.pendingUrl = url;
        }
        if (tab.restoring) {
            // While the tab is restoring, every navigation is consumed.
            return true;
        }
        boolean cancelled = false;
        {
            Runnable cb = tab.pendingRunnable;
            if (cb != null) {
                // A pending deferred load is cancelled. The cancelled flag later turns this
                // navigation into a LoadUrlRunnable of mode 0.
                tab.view.cancelCallback(cb);
                tab.pendingRunnable = null;
                cancelled = true;
            }
        }
        {
            final WebTab tab2 = this.tab;
            TabEntry r = WebTab.resolveUrlIntent(url);
            // Any kind other than 3 counts as handled. Kind 3 with a non-empty url loads that url
            // in the tab; kind 3 without one continues to the checks below.
            if (r.kind != 3) {
                return true;
            }
            if (!TextUtils.isEmpty(r.url)) {
                tab2.loadUrl(r.url, null);
                return true;
            }
        }
        ExtensionStore store = ExtensionStoreHolder.instance;
        String lastPathSegment = Uri.parse(url).getLastPathSegment();
        // The match ignores case, so a last segment such as Foo.SLEX.JS also starts a
        // PermissionWaitTask instead of navigating.
        if (lastPathSegment != null && lastPathSegment.toLowerCase().endsWith(".slex.js")) {
            new PermissionWaitTask(store, url, lastPathSegment, null).execute(new Void[0]);
            return true;
        }
        // The rule matched for url may be null. It is used here for launching, and later by
        // BackgroundTask2 and applyHistoryEntry.
        final UserAgentRule rule = (UserAgentRule) RuleDatabaseHolder.database.queryByPattern(url)
                .takeValue();
        if (rule != null && rule.launch(url)) {
            // After a rule has launched the URL, a redirect on a tab whose closed flag is false
            // also posts an ActionRunnable of kind 5.
            if (!tab.closed && redirect) {
                ViewUtils2.post(new ActionRunnable(5, this));
            }
            return true;
        }
        // wyciwyg: and cid: URLs are consumed without loading anything.
        if (url.startsWith("wyciwyg:")) {
            return true;
        }
        if (url.startsWith("cid:")) {
            return true;
        }
        if (!isAllowedUrl(url)) {
            return true;
        }
        Runnable cb;
        // The first matching case wins. The order is a cancelled deferred load, then a locked tab
        // with a view opening a URL other than its current one, then an archive tab. Each of these
        // posts its runnable and consumes the navigation.
        if (cancelled) {
            cb = new LoadUrlRunnable(this, url, 0);
        } else if (((Tab) tab.context.owner).locked && tab.view != null
                && !TextUtils.equals(tab.url, url)) {
            cb = new LoadUrlRunnable(this, url, 1);
        } else if (tab.fromArchive) {
            // For archive tabs, non-navigable URLs and the URL the WebView already shows return
            // false, so the WebView loads them itself.
            if (!tab.isNavigableUrl(url)) {
                return false;
            }
            if (url.equals(tab.view.webView.getUrl())) {
                return false;
            }
            cb = new BackgroundTask2(11, this, rule, url);
        } else {
            // For other tabs, applyHistoryEntry decides: true makes the tab load url itself and
            // consume the event, false hands the load back to the WebView.
            if (tab.applyHistoryEntry(rule)) {
                tab.loadUrl(url, null);
                return true;
            }
            return false;
        }
        ViewUtils2.post(cb);
        return true;
    }

    public final boolean isAllowedUrl(String url) {
        // Only file: URLs can be refused. With allowAllFileUrls off, a file URL passes only when
        // allowAppFileUrls is on and the URL equals the URI of the tab's archive file. Every other
        // URL passes.
        if (!TextUtils.isEmpty(url) && url.startsWith("file:")) {
            AppSettings s = Constants.defaultInstance;
            if (!s.allowAllFileUrls.getValue())
                if (!s.allowAppFileUrls.getValue()
                        || ! TextUtils.equals(url,
                                Uri.fromFile(tab.getArchiveFile()).toString())
                        )
                    return false;
        }
        return true;
    }

    @Override
    public final void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // The chosen alias is delivered to a ClientCertAliasCallback that holds request. The final
        // null means no alias is preselected in the chooser.
        KeyChain.choosePrivateKeyAlias(WebTab.app.mainActivity,
                new ClientCertAliasCallback(request), request.getKeyTypes(),
                request.getPrincipals(), request.getHost(), request.getPort(),
                null);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler,
                                          final String host, final String realm) {
        // Get username and password from internal cache.
        String username = null;
        String password = null;
        if (handler.useHttpAuthUsernamePassword() && view != null) {
            String[] usernamePassword;
            // Oreo and later read saved credentials from WebViewDatabase; older versions use the
            // WebView's own method.
            if (FileUtils.isAtLeastOreo()) {
                usernamePassword = WebViewDatabase.getInstance(AppUtils.appContext)
                        .getHttpAuthUsernamePassword(host, realm);
            } else {
                usernamePassword = view.getHttpAuthUsernamePassword(host, realm);
            }
            // Only a two-element array is used, read as username then password.
            if (usernamePassword != null && usernamePassword.length == 2) {
                username = usernamePassword[0];
                password = usernamePassword[1];
            }
        }
        if (username != null && password != null) {
            // Saved credentials are sent without showing any dialog.
            handler.proceed(username, password);
        } else {
            AppController app = WebTab.app;
            // The credential dialog appears only while MainActivity is the current activity;
            // otherwise the request is cancelled.
            if (app.currentActivity() instanceof MainActivity) {
                // Custom view layout for the credential fields.
                View layout = app.inflateView(R.layout.dialog_http_auth);
                AlertDialogBuilder builder = new AlertDialogBuilder(app.currentActivity());
                String message = AppUtils.appContext
                        .getString(R.string.param_http_auth_request, host, realm);
                AlertParams params = (AlertParams) builder.params;
                params.message = message;
                params.view = layout;
                builder.setPositiveButton(android.R.string.ok,
                        new HttpAuthClickListener(layout, view, host, realm, handler));
                // Kind 2 makes DialogClickListener reach its HttpAuthHandler branch, so both the
                // Cancel button and dismissal cancel the handler.
                builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(2, handler));
                params.onCancelListener = new DialogCancelListener(1, handler);
                builder.show();
            } else {
                handler.cancel();
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // With warnings turned off, every SSL error is accepted without asking.
        if (!Constants.defaultInstance.warnSslErrors.getValue()) {
            handler.proceed();
            return;
        }
        String sslUrl;
        if (error == null) {
            sslUrl = "";
        } else {
            sslUrl = error.getUrl();
        }
        WebTab tab = this.tab;
        // An error whose URL is neither the pending URL nor the current URL is cancelled without a
        // dialog. A null error is compared as an empty string.
        if (!TextUtils.equals(sslUrl, tab.pendingUrl)
                && !TextUtils.equals(sslUrl, tab.url)) {
            handler.cancel();
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(WebTab.app.currentActivity());
        builder.setTitle(R.string.ssl_error);
        builder.setMessage(R.string.message_ssl_error_confirm);
        // The Proceed and Cancel buttons use SslErrorClickListener modes 1 and 0; dismissal uses
        // DialogCancelListener kind 2.
        builder.setPositiveButton(R.string.proceed, new SslErrorClickListener(handler, 1));
        builder.setNegativeButton(android.R.string.cancel, new SslErrorClickListener(handler, 0));
        DialogCancelListener cancelListener = new DialogCancelListener(2, handler);
        ((AlertParams) builder.params).onCancelListener = cancelListener;
        builder.show();
    }
}

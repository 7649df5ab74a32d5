/*
 * Wraps one browser tab's WebView: it creates and configures the view, loads a URL or a saved
 * offline archive, writes and restores per-tab state files, and tears the view down again. Its
 * inner clients turn WebView callbacks (navigation decisions, ad-block request interception, auth
 * and certificate prompts, camera, microphone and geolocation prompts, file choosers, fullscreen
 * video, progress) into updates of shared holder fields such as url, host, progress and localFile,
 * which the tab UI then reads. A null tabView means the tab is unloaded, so load or createWebView
 * must run before view methods are used, and destroy returns it to null. Page completion then
 * drives previews, archiving, extension and page-cache lookups, theme-color and zoom scripts and
 * history updates.
 */
package com.seldetra.sleipnir.tab;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.security.KeyChain;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetra.common.Point2F;
import com.seldetra.sleipnir.action.BrowserAction;
import com.seldetra.sleipnir.bookmark.BookmarkItemEditActivity;
import com.seldetra.sleipnir.browsing.BrowsingView;
import com.seldetra.sleipnir.browsing.ProgressIndicator;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.StartupNoticeRunnable;
import com.seldetra.sleipnir.settings.FontSettings;
import com.seldetra.sleipnir.settings.ReportInfoCallback;
import com.seldetra.sleipnir.settings.ReportInfoTask;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adblock.AdBlocker;
import adblock.BlockedContentStream;
import adblock.HostList;
import archive.ArchiveQueue;
import compat.PermissionCompat;
import core.AppContext;
import core.BaseActivity;
import core.PermissionListener;
import core.Prefs;
import extension.ExtensionManager;
import extension.ExtensionsInfoTask;
import extension.PageLoadedTask;
import history.HistoryManager;
import jp.co.fenrir.android.sleipnir_test.R;
import orientation.ScreenOrientation;
import pagecache.PageCacheLookupTask;
import pagecache.PageCacheManager;
import sitebookmark.BookmarkEntry;
import sitebookmark.BookmarkUtil;
import slex.SlexApi;
import threading.UiThread;
import util.AppGlobals;
import util.BackgroundExecutor;
import util.DeviceFeatures;
import util.DownloadStarter;
import util.LayoutParamsFactory;
import util.Promise;
import util.PromiseCallback;
import util.PromiseListener;

public class WebViewHolder {

    /**
     * Shared application context; code here reads the current activity, its main handler and the
     * resumed flag from it.
     */
    public static final AppContext app = AppContext.INSTANCE;

    /**
     * Empty marker type; every use in this class casts owner to Tab.TabOwnerImpl, so an owner of
     * any other class would fail at those casts.
     */
    public interface TabOwner {
    }

    /**
     * Result of resolveUrl. type 1 means an external app took the URL, 2 means the navigation is
     * dropped, and 3 means the WebView should handle it, either normally or by loading fallbackUrl
     * when that is set.
     */
    public static class UrlResolution {
        public int type;
        public String fallbackUrl;
    }

    /**
     * Each pattern puts the part after the path, starting at details? or search?, into group 1,
     * which resolveUrl re-sends behind a market: prefix so a store app can open it.
     */
    public static final Pattern[] marketPatterns = new Pattern[] {
            // market
            Pattern.compile("https?://market.android.com/(details\\?.+)"),
            Pattern.compile("https?://market.android.com/(search\\?.+)"),
            // gmarket
            Pattern.compile("https?://play.google.com/store/apps/(details\\?.+)"),
            Pattern.compile("https?://play.google.com/store/(search\\?.+)")};

    /**
     * Case-insensitive match over the whole string for schemes the WebView loads itself; a URL
     * that does not match, such as intent: or a custom app scheme, is parsed as an intent URI in
     * resolveUrl.
     */
    public static final Pattern schemePattern = Pattern.compile("(?i)(?:http|https|file|content|data|about|javascript):.*");

    public static UrlResolution resolveUrl(String url) {
        UrlResolution r = new UrlResolution();

        if (!AppGlobals.isMarketRedirectDisabled()) {
            // google market
            for (Pattern pattern : marketPatterns) {
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    try {
                        app.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://" + matcher.group(1))));
                    } catch (ActivityNotFoundException e) {
                        try {
                            app.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search")));
                        } catch (ActivityNotFoundException ignored) {
                            // ignored
                        }
                    }
                    r.type = 1;
                    return r;
                }
            }
        }

        // intent
        if (!schemePattern.matcher(url).matches()) {
            try {
                // Clearing the component and adding CATEGORY_BROWSABLE, on the selector too, means
                // a page cannot aim the intent at one named activity; only activities that declare
                // themselves browsable can receive it.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (intent.getSelector() != null) {
                    intent.getSelector().addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.getSelector().setComponent(null);
                }
                try {
                    // startActivityIfNeeded returns false when this activity is already the best
                    // match, in which case the fallback and package steps below still run.
                    if (app.activity.startActivityIfNeeded(intent, -1)) {
                        r.type = 1;
                        return r;
                    }
                } catch (ActivityNotFoundException ex) {
                    // no handler found
                }
                // Chooses a web fallback from the intent's browser_fallback_url extra; the caller
                // loads it only when it is a network URL.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    r.type = 3; //Load fallback url
                    r.fallbackUrl = fallbackUrl;
                    return r;
                }

                String pkg = intent.getPackage();
                if (pkg != null) {
                    // search the package on the market
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pname:" + pkg));
                    marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        app.activity.startActivity(marketIntent);
                        r.type = 1;
                        return r;
                    } catch (ActivityNotFoundException ex) {
                       // no handler found
                    }
                }
                // Parsed but unhandled intents end as type 2 so the caller cancels the load.
                r.type = 2;
                return r;
            } catch (URISyntaxException ex) {
               // parse failed
            }
            // An unparsable URI also ends as type 2, so a non-web scheme never reaches the
            // WebView.
            r.type = 2;
            return r;
        }
        // http, https, file, content, data, about and javascript URLs all come here and are left
        // to the normal navigation path.
        r.type = 3; //Normal attempt
        return r;
    }

    /**
     * Writes the tab's current page to a fresh archive file with autoname off, so the path is used
     * as the exact file name; ArchiveSavedCallback receives the outcome. When there is no view or
     * no file could be created, the archive queue lock taken in persistThenRun is released here,
     * so the queue is not left held.
     */
    public static void saveArchive(WebViewHolder holder, String url, Runnable onSaved) {
        if (holder.tabView != null) {
            File file = AppGlobals.createArchiveFile();
            if (file != null) {
                TabWebView tabView = holder.tabView;
                String absolutePath = file.getAbsolutePath();
                ArchiveSavedCallback callback = new ArchiveSavedCallback(holder, url, file, onSaved);
                tabView.webView.saveWebArchive(absolutePath, false, callback);
                return;
            }
        }
        ArchiveQueue.Holder.INSTANCE.lock.release();
    }

    /**
     * Runs once a page has finished loading and fans the event out: toolbar and bars for the
     * current tab, the tab preview, any deferred archive save, extension and page-cache lookups,
     * the theme color and forced-zoom scripts, a pending problem-report callback, history, and
     * finally pausing views that should not run. Every step reads holder.url at this moment.
     */
    public static void onPageLoadFinished(WebViewHolder holder) {
        // Before Lollipop cookies are kept in memory by CookieSyncManager; syncing here flushes
        // them once per finished page.
        if (!DeviceFeatures.isLollipop()) {
            CookieSyncManager.getInstance().sync();
        }
        // The manager listener is reached through tab listener, group listener and session
        // listener; each cast assumes the MainActivity wiring.
        Tab.TabOwnerImpl owner = (Tab.TabOwnerImpl) holder.owner;
        Tab tab = owner.tab;
        MainActivity.TabManagerListener managerListener = (MainActivity.TabManagerListener)
                ((TabSession.SessionListener) ((TabGroup.TabListener) tab.listener).group.listener).session.listener;
        // Only the visible tab refreshes the toolbar, progress bar, bottom bar and tab bar, and
        // only while an activity exists.
        if (BaseActivity.APP.activity != null && tab.isCurrent()) {
            BrowsingView browsingView = managerListener.activity.browsingView;
            browsingView.toolbar.updateTitle();
            browsingView.toolbar.updateButtons();
            browsingView.progressBar.hide(true);
            browsingView.bottomBar.update(true);
            browsingView.tabBar.refresh(true);
            // The startup notice is considered once per manager listener, on its first finished
            // page, and shown after 3 s when its counter is still above zero.
            if (!managerListener.firstPageLoaded) {
                managerListener.firstPageLoaded = true;
                if (Prefs.Holder.INSTANCE.startupNoticeCount.get() > 0) {
                    StartupNoticeRunnable notice = new StartupNoticeRunnable(managerListener);
                    UiThread.handler.postDelayed(notice, 3000L);
                }
            }
        }
        Tab.onContentChanged(owner.tab);

        // tab preview
        String pageUrl = owner.tab.holder.url;
        // Full previews clear the old thumbnail and capture now and again 750 ms later; a capture
        // still queued from an earlier load is removed first so one delayed capture per tab is
        // pending. Lightweight mode only posts a refresh after 250 ms. Archive-shown pages get no
        // capture, and pages with an empty URL get none in full mode.
        TabPreview preview = owner.tab.preview;
        if (preview != null) {
            preview.invalidate(false);
            boolean lightweight = Prefs.Holder.INSTANCE.lightweightTabPreview.isEnabled();
            if (!lightweight && !TextUtils.isEmpty(pageUrl) && !owner.tab.holder.localFile) {
                TabPreviewView previewView = owner.tab.preview.previewView;
                ImageView imageView = previewView.imageView;
                if (imageView != null) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    previewView.imageView.setImageBitmap(null);
                }
                Runnable previousCapture = owner.tab.previewCapture;
                if (previousCapture != null) {
                    UiThread.handler.removeCallbacks(previousCapture);
                }
                PreviewCaptureRunnable capture = new PreviewCaptureRunnable(owner, pageUrl);
                owner.tab.previewCapture = capture;
                capture.run();
                Tab.APP.handler.postDelayed(owner.tab.previewCapture, 750L);
            } else if (lightweight) {
                if (!owner.tab.holder.localFile) {
                    PreviewRefreshRunnable refresh = new PreviewRefreshRunnable(owner);
                    owner.tab.previewRefresh = refresh;
                    Tab.APP.handler.postDelayed(refresh, 250L);
                }
            }
        }

        // persistThenRun sets pendingArchive when asked to archive while loading; now that loading
        // has ended the save is retried, without a completion callback.
        String loadedUrl = holder.url;
        if (!holder.localFile && holder.pendingArchive) {
            holder.persistThenRun(null);
        }
        // Extension and page-cache lookups run on their own executors; loadedUrl is taken before
        // either starts and is handed to the extension callback.
        ExtensionManager extensions = ExtensionManager.Holder.INSTANCE;
        extensions.executor.submit(new PageLoadedTask(extensions, holder.url))
                .then(new ExtensionPageLoadedCallback(holder, loadedUrl));
        PageCacheManager pageCache = PageCacheManager.Holder.INSTANCE;
        pageCache.executor.submit(new PageCacheLookupTask(pageCache, holder.url))
                .then(new PageCacheCallback(holder));

        // theme color
        if (DeviceFeatures.isKitKat() && ((Tab.TabOwnerImpl) holder.owner).isThemeColorEnabled()) {
            try {
                if (holder.localFile) {
                    int themeColor = holder.themeColor;
                    if (themeColor != 0) {
                        holder.themeColor = 0;
                        holder.animateBackground(themeColor);
                    }
                } else {
                    TabWebView tabView = holder.tabView;
                    String script;
                    // Asset scripts are read lazily and cached in static fields under the class
                    // lock; a failed read leaves the field empty, so the next page retries the
                    // read.
                    synchronized (WebViewHolder.class) {
                        if (TextUtils.isEmpty(themeColorScript)) {
                            try {
                                themeColorScript = AppGlobals.readAsset("theme_color.js");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        script = themeColorScript;
                    }
                    ThemeColorCallback callback = new ThemeColorCallback(holder);
                    tabView.webView.evaluateJavascript(script, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.animateBackground(-1);
            }
        }

        // With the force-zoom preference on, scalable.js runs after every load and its result is
        // ignored.
        if (DeviceFeatures.isKitKat() && Prefs.Holder.INSTANCE.forceZoom.isEnabled()) {
            try {
                TabWebView tabView = holder.tabView;
                String script;
                synchronized (WebViewHolder.class) {
                    if (TextUtils.isEmpty(scalableScript)) {
                        try {
                            scalableScript = AppGlobals.readAsset("scalable.js");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    script = scalableScript;
                }
                tabView.webView.evaluateJavascript(script, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The settings callback is consumed once; it only produces a problem report when the page
        // is live and its URL equals the report_a_problem_url string.
        Tab.LoadCallback settingsCallback = holder.pendingSettingsCallback;
        if (settingsCallback != null) {
            holder.pendingSettingsCallback = null;
            TabWebView tabView = holder.tabView;
            String url = holder.url;
            boolean localFile = holder.localFile;
            SettingsActivity.SupportFragment.ReportProblemClient.PageCallback reportCallback =
                    (SettingsActivity.SupportFragment.ReportProblemClient.PageCallback) settingsCallback;
            if (DeviceFeatures.isKitKat() && !localFile
                    && TextUtils.equals(url, AppGlobals.context.getString(R.string.report_a_problem_url))) {
                BackgroundExecutor.Holder.INSTANCE.submit(new ReportInfoTask(reportCallback))
                        .then(new ReportInfoCallback(reportCallback, tabView));
            }
        }

        // History is written only for live pages, with the referrer and WebView's original URL;
        // for one mobile video host the matching bookmark entry is also given the URL.
        if (!holder.localFile) {
            String originalUrl = holder.tabView.webView.getOriginalUrl();
            HistoryManager.Holder.INSTANCE.update(holder.referrer, holder.url, originalUrl, null);
            if (holder.url.contains("://m.youtube.com/")) {
                BookmarkEntry bookmark = (BookmarkEntry) BookmarkUtil.Holder.INSTANCE.find(holder.url).get();
                if (bookmark != null) {
                    bookmark.handle(holder.url);
                }
            }
        }
        // Background tabs are paused only after loading ends, since updateVisibility leaves a
        // loading background tab running.
        if (!((Tab.TabOwnerImpl) holder.owner).isForeground()) {
            holder.tabView.webView.onPause();
        }
        // pauseTimers acts on all WebViews in the process, so a throwaway WebView serves when this
        // tab has no view while the app is not resumed.
        if (((Tab.TabOwnerImpl) holder.owner).isForeground()) {
            if (!app.resumed) {
                TabWebView tabView = holder.tabView;
                (tabView == null ? new WebView(app.activity) : tabView.webView).pauseTimers();
            }
        }
    }

    /**
     * Handles WebView download requests: content may first be handed to an external viewer, then
     * extension scripts are installed, and anything else goes to DownloadStarter.
     */
    public class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Check download link
            if (Prefs.Holder.INSTANCE.openDownloadsExternally.isEnabled() &&
                (contentDisposition == null || !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) &&
                (TextUtils.isEmpty(url) || !url.startsWith("file://"))) {
                // try open
                String viewType;
                // With no MIME type one is guessed from the URL extension, for example a URL
                // ending in report.pdf gives pdf and then application/pdf; an unknown extension
                // gives an empty type and the intent carries only the URI.
                if (TextUtils.isEmpty(mimetype)) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    viewType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (viewType == null)
                        viewType = "";
                } else {
                    viewType = mimetype;
                }
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(viewType))
                    viewIntent.setData(uri);
                else
                    viewIntent.setDataAndType(uri, viewType);
                ResolveInfo info = null;
                try {
                    info = AppGlobals.context.getPackageManager().
                            resolveActivity(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                } catch (Exception ex) {
                }
                // The intent is started only if it resolves to an activity other than this
                // browser's own, so the browser does not reopen the download in itself; otherwise
                // it falls through to a normal download.
                if (info != null) {
                    // check activity name
                    ComponentName comp = app.getActivity().getComponentName();
                    if (!comp.getPackageName().equals(info.activityInfo.packageName) ||
                        !comp.getClassName().equals(info.activityInfo.name)) {
                        try {
                            app.getActivity().startActivity(viewIntent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            Uri.parse(url).getScheme();
                            Log.getStackTraceString(e);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            boolean handled = false;
            ExtensionManager extensions = ExtensionManager.Holder.INSTANCE;
            // The file name comes from URL, disposition and MIME type; for example tool.slex.js is
            // installed as an extension instead of being downloaded.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            if (fileName.toLowerCase().endsWith(".slex.js")) {
                extensions.install(url, fileName, null);
                handled = true;
            }
            if (handled) {
                return;
            }

            // The current page URL is passed along with the download parameters.
            DownloadStarter.start(app.activity, url, userAgent, contentDisposition, mimetype, WebViewHolder.this.url);
        }
    }

    /**
     * Navigation and resource hooks for this holder's WebView; all of them read and write the
     * enclosing holder's fields.
     */
    public class SleipnirWebViewClient extends WebViewClient {

        /**
         * True while the form-resubmission dialog is open; further resubmission requests are
         * answered with dontResend without a second dialog.
         */
        public boolean formResubmitPending = false;

        /**
         * Empty and non-file URLs are allowed. A file: URL is allowed when the allow-file-URLs
         * preference is on, or when offline archives are on and it is exactly this tab's own
         * archive file URI.
         */
        public final boolean isAllowedUrl(String url) {
            boolean allowed;
            if (TextUtils.isEmpty(url)) {
                allowed = true;
            } else if (url.startsWith("file:")) {
                Prefs settings = Prefs.Holder.INSTANCE;
                allowed = settings.allowFileUrls.isEnabled() ||
                        (settings.offlineArchive.isEnabled() && TextUtils.equals(url, Uri.fromFile(archiveFile()).toString()));
            } else {
                allowed = true;
            }
            return allowed;
        }

        /**
         * Returns true to stop the WebView from loading url itself. The checks run in order and
         * the first match wins: popup blocking, resolveUrl, extension interception, a bookmark
         * that handles the URL, internal schemes, disallowed file: URLs, an interrupted long
         * press, pinned tabs, archive-shown pages, and finally bookmark settings that need a fresh
         * load.
         */
        public boolean shouldOverrideLoad(final String url, boolean isRedirect, final boolean isMainFrame) {
            if (isMainFrame) {
                // Recorded before any early return so onReceivedSslError can match certificate
                // errors against the navigation in progress.
                pendingUrl = url;
            }
            if (blockPopups) {
                return true;
            }
            // Called before the other checks so a pending long-press retry is removed on every
            // navigation; its result is only used later to open the URL in a new tab.
            boolean cancelledLongPress = cancelLongPress(WebViewHolder.this);

            UrlResolution res = resolveUrl(url);
            // Types 1 and 2 both stop the load here: the URL went to another app or is dropped.
            if (res.type != 3) {
                return true;
            }
            // A fallback is loaded only when it is an http or https URL; any other fallback is
            // dropped and the original navigation is still cancelled.
            if (!TextUtils.isEmpty(res.fallbackUrl)) {
                if (URLUtil.isNetworkUrl(res.fallbackUrl)) {
                    loadUrl(res.fallbackUrl, null);
                }
                return true;
            }
            if (ExtensionManager.Holder.INSTANCE.interceptUrl(url)) {
                return true;
            }
            BookmarkUtil bookmarkUtil = BookmarkUtil.Holder.INSTANCE;
            // Blocks on the bookmark executor until the lookup finishes.
            final BookmarkEntry bookmark = (BookmarkEntry) bookmarkUtil.executor
                    .submit(new BookmarkUtil.FindTask(bookmarkUtil, url)).get();
            if (bookmark != null && bookmark.handle(url)) {
                // A bookmark that handled a redirect before any page started in this view triggers
                // BookmarkHandledRunnable on the UI thread.
                if (!pageStarted && isRedirect) {
                    UiThread.run(new BookmarkHandledRunnable(this));
                }
                return true;
            }

            // wyciwyg: and cid: URLs are swallowed and never reach the WebView.
            if (url.startsWith("wyciwyg:")) {
                return true;
            }
            if (url.startsWith("cid:")) {
                // Content-ID
                return true;
            }
            // file: URLs are restricted by the settings
            if (!isAllowedUrl(url)) {
                return true;
            }
            // A long-press retry was pending, so the tap belongs to that gesture and the link
            // opens in a new tab.
            if (cancelledLongPress) {
                // open in a new tab
                UiThread.run(new OpenInNewTabRunnable(this, url));
                return true;
            }
            // pinned tab
            if (((Tab.TabOwnerImpl) owner).tab.pinned && tabView != null && !TextUtils.equals(WebViewHolder.this.url, url)) {
                UiThread.run(new OpenPinnedRunnable(this, url));
                return true;
            }
            // local file
            if (localFile) {
                if (isNavigableUrl(url) && !url.equals(tabView.getUrl())) {
                    // load as web page
                    UiThread.run(new LoadInWebViewRunnable(this, bookmark, url));
                    return true;
                }
                return false;
            }
            // New bookmark settings are only applied to the WebSettings, so the URL is loaded
            // again through loadUrl and the current attempt is cancelled.
            if (applyBookmark(bookmark)) {
                loadUrl(url, null);
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The older callback carries no request details, so every URL is treated as a
            // main-frame navigation that is not a redirect.
            return shouldOverrideLoad(url, false, true);
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Delegates to the string overload so both API levels share one blocking path.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        /**
         * Returns null to let a request load normally, a BlockedContentStream response for blocked
         * hosts, or an empty page for disallowed file: URLs. Only third-party hosts are checked:
         * with page host news.example.com a request to ads.tracker.test is looked up, while
         * img.news.example.com ends with the page host and loads.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            if (isAllowedUrl(url)) {
                AdBlocker blocker = AdBlocker.Holder.INSTANCE;
                String pageHost = WebViewHolder.this.host;
                String pageUrl = WebViewHolder.this.url;
                boolean enabled = Prefs.Holder.INSTANCE.adBlockEnabled.isEnabled();
                WebResourceResponse response = null;
                // Ad blocking is skipped on pages from one search host except its amp pages, and
                // on one video site's watch pages.
                if (enabled && ((TextUtils.isEmpty(pageHost) || !pageHost.endsWith("search.yahoo.co.jp")
                        || !TextUtils.isEmpty(pageUrl) && pageUrl.startsWith("https://search.yahoo.co.jp/amp/"))
                        && (TextUtils.isEmpty(pageUrl) || !pageUrl.contains("sp.nicovideo.jp/watch/")))) {
                    String requestHost;
                    if (url == null) {
                        requestHost = null;
                    } else {
                        requestHost = Uri.parse(url).getHost();
                    }
                    // only third-party hosts are checked
                    if (requestHost != null && (TextUtils.isEmpty(pageHost) || !requestHost.endsWith(pageHost))) {
                        HostList hostList = blocker.hostList;
                        boolean blocked;
                        synchronized (hostList) {
                            // The host list is read under its own lock, with the host and the
                            // index of its last character.
                            blocked = hostList.trie.matches(requestHost, requestHost.length() - 1);
                        }
                        if (blocked) {
                            synchronized (blocker) {
                                // The counter is updated under the blocker's lock because requests
                                // arrive on WebView worker threads.
                                blocker.blockedCount += 1L;
                            }
                            response = new WebResourceResponse("text/html", "UTF-8", new BlockedContentStream(blocker));
                        }
                    }
                }
                return response;
            }

            // read returns -1 at once, giving an empty text/html body for a file: URL the settings
            // do not allow.
            return new WebResourceResponse("text/html", "UTF-8", new InputStream() {
                @Override
                public int read() {
                    return -1;
                }
            });
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From API 24 the request's redirect and main-frame flags are passed through, so
            // subframe navigations do not change pendingUrl.
            return shouldOverrideLoad(request.getUrl().toString(), request.isRedirect(),
                    request.isForMainFrame());
        }

        /**
         * Asks whether to resend POST data. Each exit path sends exactly one of the two messages
         * and clears formResubmitPending: OK sends resend, while Cancel or dismissing sends
         * dontResend.
         */
        @Override
        public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
            if (formResubmitPending) {
                try {
                    dontResend.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            formResubmitPending = true;
            new AlertDialog.Builder(app.activity)
                    .setMessage(R.string.has_already_been_submitted_postdata)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                resend.sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            formResubmitPending = false;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dontResend.sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            formResubmitPending = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try {
                                dontResend.sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            formResubmitPending = false;
                        }
                    })
                    .show();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Archive-shown pages are skipped; on live pages loading a file: resource turns
            // JavaScript off for the whole view.
            if (localFile) {
                return;
            }
            disableScriptForFile(view, url);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            // For pages on two specific hosts the view drops and retakes focus after each finish;
            // any failure is ignored.
            if (view != null) {
                try {
                    final String newUrl = view.getUrl();
                    if (!TextUtils.isEmpty(newUrl)
                            && (newUrl.startsWith("https://www.google.co.jp")
                            || newUrl.startsWith("https://m.youtube.com"))) {
                        view.clearFocus();
                        view.requestFocus();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, final Bitmap favicon) {
            // pageStarted is read by shouldOverrideLoad when deciding whether a bookmark-handled
            // redirect needs BookmarkHandledRunnable.
            pageStarted = true;
            UiThread.run(new Runnable() {
                @Override
                public void run() {
                    scheduleRefresh();
                    if (favicon != null) {
                        Tab.onFaviconReceived(((Tab.TabOwnerImpl) owner).tab, favicon);
                    }
                }
            });
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
            // Stored credentials are used first, read from WebViewDatabase from Oreo on and from
            // the view before that; only a pair with both entries is accepted. Without them a
            // dialog is shown, but only when the current activity is a MainActivity, otherwise the
            // request is cancelled.
            String username = null;
            String password = null;
            if (handler.useHttpAuthUsernamePassword() && view != null) {
                final String[] credentials;
                if (DeviceFeatures.isOreo()) {
                    credentials = WebViewDatabase.getInstance(AppGlobals.context).
                            getHttpAuthUsernamePassword(host, realm);
                } else {
                    credentials = view.getHttpAuthUsernamePassword(host, realm);
                }
                if (credentials != null && credentials.length == 2) {
                    username = credentials[0];
                    password = credentials[1];
                }
            }
            if (username != null && password != null) {
                handler.proceed(username, password);
                return;
            }
            if (!(app.getActivity() instanceof MainActivity)) {
                handler.cancel();
                return;
            }
            final View dialogView = app.inflate(R.layout.http_auth_dialog);
            new AlertDialog.Builder(app.getActivity())
                    .setTitle(AppGlobals.context.getString(R.string.sign_in_to, host, realm))
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = ((EditText) dialogView.findViewById(R.id.username_edit)).getText().toString();
                            String password = ((EditText) dialogView.findViewById(R.id.password_edit)).getText().toString();
                            // The typed credentials are stored for this host and realm before
                            // proceeding, so the next challenge from the same realm is answered
                            // without the dialog.
                            if (view != null) {
                                if (DeviceFeatures.isOreo()) {
                                    WebViewDatabase.getInstance(AppGlobals.context).setHttpAuthUsernamePassword(host, realm, username, password);
                                } else {
                                    view.setHttpAuthUsernamePassword(host, realm, username, password);
                                }
                            }
                            handler.proceed(username, password);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handler.cancel();
                        }
                    })
                    .show();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // With the warning preference off every certificate error is accepted without asking.
            if (!Prefs.Holder.INSTANCE.warnSslErrors.isEnabled()) {
                handler.proceed();
                return;
            }

            String errorUrl = (error == null) ? "" : error.getUrl();
            // Only errors for the page being navigated to or shown prompt the user; certificate
            // errors for other URLs, such as subresources, are cancelled without a dialog.
            if (TextUtils.equals(errorUrl, pendingUrl) || TextUtils.equals(errorUrl, url)) {
                new AlertDialog.Builder(app.getActivity())
                        .setTitle(R.string.security_warning)
                        .setMessage(R.string.this_site_has_ssl_certificate_error)
                        .setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handler.cancel();
                            }
                        })
                        .show();
            } else {
                handler.cancel();
            }
        }

        @TargetApi(21)
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            // Opens the system key-chain chooser filtered by the server's accepted key types,
            // issuers, host and port, with no preset alias; ClientCertAliasCallback answers the
            // request with the chosen alias.
            KeyChain.choosePrivateKeyAlias(app.activity,
                    new ClientCertAliasCallback(this, request),
                    request.getKeyTypes(),
                    request.getPrincipals(),
                    request.getHost(),
                    request.getPort(),
                    null);
        }
    }

    public class JsExternal {

        private JsExternal() {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void PassConnectAction(String request, String requestSignature) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openPassConnectConfig(String request) {
        }
    }

    public class JsSleipnirMobile {

        private JsSleipnirMobile() {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void addBookmark(String title, String url) {
            BookmarkItemEditActivity.v(title, url);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getExtensionsInfo() {
            ExtensionManager extensions = ExtensionManager.Holder.INSTANCE;
            // Blocks the calling script until the extensions executor has produced the info
            // string.
            return (String) extensions.executor.submit(new ExtensionsInfoTask(extensions)).get();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void tweet(final String tweet) {
            // Posted to the main handler because opening and selecting a tab needs the UI thread;
            // the text is URL-encoded as UTF-8 into a tweet-intent URL and any failure is ignored.
            app.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = "https://twitter.com/intent/tweet?text=" +
                                URLEncoder.encode(tweet, "UTF-8");
                        TabSession.INSTANCE.openTab(url).select();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Result of a long-press hit test. type uses WebView.HitTestResult constants; extra carries
     * the image or link address, and url and title come from the focused node.
     */
    public static class HitTestData {
        public int type;
        public String url;
        public String extra;
        public String title;
    }

    public class CustomWebChromeClient extends WebChromeClient {

        /**
         * Orientation changes are posted through UiThread so script callbacks on other threads can
         * request them.
         */
        public static void setOrientation(CustomWebChromeClient client, int orientation) {
            UiThread.run(new OrientationRunnable(client, orientation));
        }

        /**
         * Maps each resource to an Android permission at the same index, for example VIDEO_CAPTURE
         * and AUDIO_CAPTURE give CAMERA and RECORD_AUDIO. If every permission is already held the
         * request is granted at once; otherwise the listener grants or denies once the runtime
         * request returns.
         */
        public final void grantPermissions(final PermissionRequest request, final String[] resources) {
            int length = resources.length;
            String[] permissions = new String[length];
            for (int i = 0; i < resources.length; i++) {
                String resource = resources[i];
                if (TextUtils.equals(resource, PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    permissions[i] = Manifest.permission.CAMERA;
                } else if (TextUtils.equals(resource, PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    permissions[i] = Manifest.permission.RECORD_AUDIO;
                }
            }
            BaseActivity activity = app.activity;
            PermissionListener listener = new PermissionListener() {
                @Override
                public void onPermissionResult(String permission, boolean userSet) {
                }

                @Override
                public void onPermissionsResult(String[] permissions, boolean grantResult) {
                    if (grantResult) {
                        request.grant(resources);
                    } else {
                        request.deny();
                    }
                }
            };
            if (length > 0) {
                boolean allGranted = true;
                for (String permission : permissions) {
                    if (!activity.hasPermission(permission)) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    listener.onPermissionsResult(permissions, true);
                    return;
                }
            }
            // The request code is the listener's index in permissionListeners, which is how the
            // activity routes the result back to this listener.
            activity.permissionListeners.add(listener);
            PermissionCompat.requestPermissions(activity, permissions, activity.permissionListeners.size() - 1);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            // The prompt belongs to this holder, so hiding it here does not touch other tabs.
            geolocationPrompt.hide(true);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (Prefs.Holder.INSTANCE.geolocationEnabled.isEnabled()) {
                GeolocationPrompt prompt = geolocationPrompt;
                if (prompt.view == null) {
                    prompt.view = GeolocationPrompt.APP.inflate(R.layout.geolocation_permission_prompt);
                }
                prompt.origin = origin;
                prompt.callback = callback;
                ((TextView) prompt.view.findViewById(R.id.geo_permission_prompt_text))
                        .setText(String.format(AppGlobals.context.getString(R.string.geolocation_dialog_message),
                                DeviceFeatures.formatOrigin(prompt.origin)));
                TextView allowButton = (TextView) prompt.view.findViewById(R.id.geo_permission_prompt_right_btn);
                allowButton.setText(R.string.allow);
                allowButton.setOnClickListener(new GeolocationAllowListener(prompt));
                TextView denyButton = (TextView) prompt.view.findViewById(R.id.geo_permission_prompt_left_btn);
                denyButton.setText(R.string.deny);
                denyButton.setOnClickListener(new GeolocationDenyListener(prompt));
                prompt.show();
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onHideCustomView() {
            app.activity.exitCustomView();
            ScreenOrientation.apply(app.activity, -1);
        }

        /**
         * Not overrides: these signatures are the ones older WebView versions look up to open a
         * single-file chooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            LegacyFileChooser browser = new LegacyFileChooser();
            browser.open(uploadFile, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            LegacyFileChooser browser = new LegacyFileChooser();
            browser.open(uploadFile, acceptType, capture);
        }

        /**
         * Returning false for a background tab lets WebView cancel the chooser. Otherwise a new
         * FileChooserCallback owns fileCallback, and returning true means it must be answered,
         * which the catch does with null when no activity can pick files.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> fileCallback, FileChooserParams fileChooserParams) {
            if (!((Tab.TabOwnerImpl) owner).isForeground()) {
                return false;
            }
            FileChooserCallback browser = new FileChooserCallback();

            if (browser.filePathCallback == null) {
                browser.filePathCallback = fileCallback;
                Intent intent = fileChooserParams.createIntent();
                String type = intent.getType();
                // accept types given as a file extension
                if (!TextUtils.isEmpty(type) && type.startsWith(".") && type.length() >= 2 && !type.contains("/")) {
                    String extension = type.substring(1);
                    String mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    if (!TextUtils.isEmpty(mediaType)) {
                        intent.setType(mediaType);
                    }
                }
                type = intent.getType();
                if (!TextUtils.isEmpty(type)) {
                    // Comma-separated types are split into EXTRA_MIME_TYPES, so image/png,
                    // image/jpeg becomes two entries that pickers can filter on.
                    String[] mimeTypes = type.split("\\s*,\\s*");
                    if (mimeTypes != null && mimeTypes.length > 0) {
                        String mimeTypeStr = TextUtils.join(",", mimeTypes);
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    }
                }
                try {
                    FileChooserCallback.APP.activity.startActivityForCallback(intent, browser);
                } catch (ActivityNotFoundException e) {
                    AppGlobals.showToast(R.string.uploads_disabled, true);
                    fileCallback.onReceiveValue(null);
                }
            }
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; orientation is decided by the two-argument
            // version.
            onShowCustomView(view, callback);
        }

        @TargetApi(21)
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            Uri origin = request.getOrigin();
            String scheme = (origin != null) ? origin.getScheme() : "";
            if (!TextUtils.equals(scheme, "https")) {
                request.deny();  // Unsecure origin
                return;
            }
            final String host = origin.getHost();
            final String[] resources = request.getResources();
            if (resources == null || resources.length <= 0) {
                request.deny();
                return;
            }
            UiThread.run(new Runnable() {
                @Override
                public void run() {
                    boolean video = false;
                    boolean audio = false;
                    boolean denied = false;
                    boolean granted = true;
                    for (String resource : resources) {
                        String permission;
                        if (TextUtils.equals(resource, PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                            permission = Manifest.permission.CAMERA;
                            video = true;
                        } else if (TextUtils.equals(resource, PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                            audio = true;
                            permission = Manifest.permission.RECORD_AUDIO;
                        } else {
                            // Unknown permissions
                            request.deny();
                            return;
                        }
                        // 1: denied, 2: allowed for this host
                        Map<String, Integer> map = TabSession.INSTANCE.sitePermissions.get(host);
                        int status;
                        if (map == null || !map.containsKey(permission)) {
                            status = 0;
                        } else {
                            status = map.get(permission).intValue();
                        }
                        if (status == 1) {
                            denied = true;
                        } else if (status != 2) {
                            granted = false;
                        }
                    }

                    if ((video || audio) && !denied) {
                        if (granted) {
                            // Grant still goes through grantPermissions, so the Android runtime
                            // permissions are checked or requested as well.
                            grantPermissions(request, resources); // Allowed by policy
                            return;
                        }
                        // Confirm to user
                        String resourceStr;
                        if (video && audio) {
                            resourceStr = AppGlobals.context.getString(R.string.camera_and_microphone);
                        } else if (video) {
                            resourceStr = AppGlobals.context.getString(R.string.camera);
                        } else if (!audio) {
                            resourceStr = "";
                        } else {
                            resourceStr = AppGlobals.context.getString(R.string.microphone);
                        }
                        String txt = String.format(
                                AppGlobals.context.getString(R.string.requesting_permission_to_use_your_),
                                host, resourceStr);
                        CustomWebChromeClient client = CustomWebChromeClient.this;
                        // The allow and deny listeners get the host and resource flags so the
                        // choice can be stored per site; cancelling the dialog goes to
                        // PermissionCancelListener.
                        new AlertDialog.Builder(app.activity)
                                .setCancelable(true).setMessage(txt)
                                .setPositiveButton(R.string.allow,
                                        new PermissionAllowListener(client, video, host, audio, request, resources))
                                .setNegativeButton(R.string.deny,
                                        new PermissionDenyListener(client, video, host, audio, request))
                                .setOnCancelListener(new PermissionCancelListener(client, request))
                                .show();
                        return;
                    }
                    request.deny();
                }
            });
        }

        @Override
        public View getVideoLoadingProgressView() {
            return app.inflate(R.layout.video_loading_view);
        }

        @Override
        public void onCloseWindow(WebView window) {
            ((Tab.TabOwnerImpl) owner).tab.close();
        }

        @Override
        public boolean onCreateWindow(final WebView view, final boolean isDialog,
                                      final boolean isUserGesture, final Message resultMsg) {
            if (blockPopups) {
                return false;
            }

            UiThread.run(new Runnable() {
                @Override
                public void run() {
                    boolean longPressing = cancelLongPress(WebViewHolder.this);

                    Tab t = ((Tab.TabOwnerImpl) owner).tab.openChildTab(null);
                    WebViewHolder e = t.holder;
                    e.createWebView();
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(e.tabView.webView);
                    resultMsg.sendToTarget();
                    if (longPressing) {
                        resetScrollTabBar(WebViewHolder.this);
                    } else {
                        t.select();
                    }
                }
            });
            return true;
        }

        @Override
        public void onExceededDatabaseQuota(String origin, String dbName, long currentQuota,
                                            long estimatedSize, long totalUsedSize, WebStorage.QuotaUpdater quotaUpdater) {
            // set quota of 64MB
            final long QUOTA = 1024 * 1024 * 64;
            quotaUpdater.updateQuota(QUOTA);
        }

        @Override
        public void onReceivedIcon(WebView view, final Bitmap icon) {
            String title = (view == null) ? "" : view.getTitle();
            title = (title == null) ? "" : title;
            String url = (view == null) ? "" : view.getUrl();
            url = (url == null) ? "" : url;
            url = (!url.contains(":")) ? "" : url;
            String originalUrl = (view == null) ? "" : view.getOriginalUrl();
            originalUrl = (originalUrl == null) ? "" : originalUrl;
            originalUrl = (!originalUrl.contains(":")) ? "" : originalUrl;
            final String tUrl = url;
            final String tTitle = title;
            final String tOriginalUrl = originalUrl;

            UiThread.run(new Runnable() {
                @Override
                public void run() {
                    Tab.onFaviconReceived(((Tab.TabOwnerImpl) owner).tab, icon);
                    if (!TextUtils.isEmpty(tUrl)) {
                        HistoryManager.Holder.INSTANCE.update(tTitle, tUrl, tOriginalUrl, icon);
                    }
                }
            });
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            UiThread.run(new Runnable() {
                @Override
                public void run() {
                    if (!localFile) {
                        updateUrlAndTitle(WebViewHolder.this, tabView.getUrl(), tabView.webView.getTitle());
                    }
                }
            });
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            MainActivity c = app.activity;
            MainActivity.TouchListener listener = new MainActivity.TouchListener() {
                @Override
                public void onTouch(MotionEvent event) {
                    applyVideoFastForward(WebViewHolder.this, event);
                }
            };
            if (c.customView != null) {
                c.exitCustomView();
            }
            c.customView = new MainActivity.CustomViewFrame(view, listener);
            c.getCustomViewParent().addView(c.customView, LayoutParamsFactory.matchParent());
            c.customViewCallback = callback;
            if (DeviceFeatures.isKitKat() && Prefs.Holder.INSTANCE.autoRotateFullscreenVideo.isEnabled()) {
                WebViewHolder.this.tabView.webView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TabWebView t = WebViewHolder.this.tabView;
                            String s;
                            synchronized (WebViewHolder.class) {
                                if (TextUtils.isEmpty(fullscreenScript)) {
                                    try {
                                        fullscreenScript = AppGlobals.readAsset("fullscreen.js");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                s = fullscreenScript;
                            }
                            ValueCallback<String> callback = new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // evaluateJavascript returns a JSON value, so a script string
                                    // arrives quoted; stripping quotes turns "landscape" into
                                    // landscape. Any other or empty value leaves the orientation
                                    // unspecified.
                                    if (!TextUtils.isEmpty(value)) {
                                        value = value.replaceAll("\"", "");
                                        value = value.replaceAll("'", "");
                                        if (TextUtils.equals(value, "landscape")) {
                                            setOrientation(CustomWebChromeClient.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                            return;
                                        } else if (TextUtils.equals(value, "portrait")) {
                                            setOrientation(CustomWebChromeClient.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                            return;
                                        }
                                    }
                                    setOrientation(CustomWebChromeClient.this, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            };
                            t.webView.evaluateJavascript(s, callback);
                        } catch (Exception e) {
                        }
                    }
                });
                return;
            }
            UiThread.run(new OrientationRunnable(this, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // The poster bitmap is decoded from resources on every call.
            return BitmapFactory.decodeResource(AppGlobals.context.getResources(), R.drawable.default_video_poster);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            Promise<String> arg = ((Tab.TabOwnerImpl) owner).callApi(message);
            if (arg == null) {
                return false;
            }
            arg.then(new PromiseListener() {
                @Override
                public void onValue(Object value) {
                    result.confirm((String) value);
                }
            });
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int n) {
            final int rounded = (n / 5) * 5;
            if (rounded < 100 && rounded == progress) {
                return;
            }
            final String newUrl = (view == null) ? "" : view.getUrl();
            UiThread.run(new Runnable() {
                @Override
                public void run() {
                    if (localFile && isNavigableUrl(newUrl) && !newUrl.equals(tabView.getUrl())) {
                        reloadAndRestore(false);
                        BookmarkEntry bookmark = (BookmarkEntry) BookmarkUtil.Holder.INSTANCE.find(newUrl).get();
                        applyBookmark(bookmark);
                        loadUrl(newUrl, null);
                        ((Tab.TabOwnerImpl) owner).notifyStateChanged(false);
                        return;
                    }
                    // Progress that arrives after loading ended, for a URL that is not a new
                    // address, is ignored.
                    if (!isLoading() && !isNavigableUrl(newUrl)) {
                        return;
                    }
                    if (!localFile) {
                        updateUrlAndTitle(WebViewHolder.this, newUrl, tabView.webView.getTitle());
                    }
                    UiThread.run(new ProgressUpdateRunnable(WebViewHolder.this, rounded));
                    Tab tab = ((Tab.TabOwnerImpl) owner).tab;
                    MainActivity.TabManagerListener managerListener = (MainActivity.TabManagerListener)
                            ((TabSession.SessionListener) ((TabGroup.TabListener) tab.listener).group.listener).session.listener;
                    if (BaseActivity.APP.activity != null && tab.isCurrent()) {
                        BrowsingView browsingView = managerListener.activity.browsingView;
                        Tab current = TabSession.INSTANCE.getCurrentTab();
                        boolean blank = current.isBlank();
                        ProgressIndicator progressBar = browsingView.progressBar;
                        // A blank current tab hides the bar; otherwise the bar shows the current
                        // tab's stored progress rather than this tab's new value.
                        if (blank) {
                            progressBar.hide(true);
                        } else {
                            WebViewHolder currentHolder = current.holder;
                            progressBar.setProgress(currentHolder.progress, currentHolder.localFile);
                        }
                    }
                }
            });
        }
    }

    /**
     * Listener given to each TabWebView; the toolbar height comes from the activity reached
     * through the tab's listener chain.
     */
    public class WebViewListener implements SleipnirWebView.Listener {
        public LongPressHandler longPressHandler = new LongPressHandler();

        public int getToolbarHeight() {
            return ((MainActivity.TabManagerListener) ((TabSession.SessionListener) ((TabGroup.TabListener)
                    ((Tab.TabOwnerImpl) owner).tab.listener).group.listener).session.listener).activity.toolbarHeight;
        }
    }

    /**
     * Touch state for long presses: the down event and points, a flag set between synthetic down
     * and up or cancel, and the runnables the view posts.
     */
    public class LongPressHandler {
        public final int touchSlop = ViewConfiguration.get(AppGlobals.context).getScaledTouchSlop();
        public float[] downCoords = new float[]{0.0f, 0.0f, 0.0f};
        public Point2F downPoint;
        public Point2F upPoint;
        public MotionEvent event;
        public boolean longPressing = false;

        /**
         * Scales the system long-press timeout, for example 400 ms × 1.5 gives 600 ms; the result
         * is truncated to whole milliseconds.
         */
        public final int scaledLongPressTimeout(float multiple) {
            return (int) (ViewConfiguration.getLongPressTimeout() * multiple);
        }

        public Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                TabWebView t = WebViewHolder.this.tabView;
                if (t != null) {
                    SleipnirWebView webView = t.webView;
                    Promise result = new Promise<>();
                    // Asks the view for the focused node's href; the promise created here is not
                    // read afterwards.
                    webView.requestFocusNodeHref(new FocusNodeHrefHandler(webView, result).obtainMessage());
                }
            }
        };

        /**
         * Runs only while the browsing view's pull state is 1, its container is not scrolling, and
         * a down event and view exist. From Lollipop on, live pages use hittest.js called with the
         * touch point, for example a script followed by (120,340); otherwise the native hitTest is
         * used.
         */
        public Runnable hitTestRunnable = new Runnable() {
            @Override
            public void run() {
                WebViewHolder t = WebViewHolder.this;
                BrowsingView rob = ((MainActivity.TabManagerListener) ((TabSession.SessionListener) ((TabGroup.TabListener)
                        ((Tab.TabOwnerImpl) t.owner).tab.listener).group.listener).session.listener).activity.browsingView;
                if (rob.pullState != 1 || rob.container.scrolling) {
                    return;
                }
                MotionEvent downEvent = event;
                if (downEvent == null || t.tabView == null) {
                    return;
                }

                Promise<HitTestData> dataTask = new Promise<>();
                if (DeviceFeatures.isLollipop() && !t.localFile) {
                    String script;
                    synchronized (WebViewHolder.class) {
                        if (TextUtils.isEmpty(hitTestScript)) {
                            try {
                                hitTestScript = AppGlobals.readAsset("hittest.js");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        script = hitTestScript;
                    }
                    script = String.format("%s(%d,%d)", script,
                            (int) downEvent.getX(),
                            (int) downEvent.getY());
                    HitTestCallback callback = new HitTestCallback(t, dataTask);
                    t.tabView.webView.evaluateJavascript(script, callback);
                } else {
                    t.hitTest(dataTask);
                }
                dataTask.then(new PromiseCallback() {
                    @Override
                    public void onComplete(Object result) {
                        HitTestData hitTestData = (HitTestData) result;
                        if (event == null || hitTestData == null) {
                            return;
                        }
                        boolean dlDialog = Prefs.Holder.INSTANCE.longPressOpensNewTab.isEnabled();
                        int type = hitTestData.type;
                        String url = null;
                        String href;
                        String title;
                        // Image hits give href as the image address; link hits give url; image
                        // links give both; text fields are ignored; any other hit keeps only the
                        // title.
                        if (type == WebView.HitTestResult.IMAGE_TYPE) {
                            href = hitTestData.extra;
                            title = hitTestData.title;
                        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            url = hitTestData.extra;
                            title = hitTestData.title;
                            href = null;
                        } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            url = hitTestData.url;
                            href = hitTestData.extra;
                            title = hitTestData.title;
                        } else if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                            return;
                        } else {
                            title = hitTestData.title;
                            href = null;
                        }
                        handleHitTest(LongPressHandler.this, url, href, title, dlDialog, event, type);
                    }
                });
            }
        };

        /**
         * Updates longPressing for down, up and cancel, then sends a copy of the event with the
         * new action into the view as a synthetic touch.
         */
        public final void sendTouch(MotionEvent e, int action) {
            if (WebViewHolder.this.tabView == null) {
                return;
            }
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    longPressing = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    longPressing = true;
            }
            MotionEvent event = MotionEvent.obtain(e);
            event.setAction(action);
            WebViewHolder.this.tabView.webView.dispatchSyntheticTouch(event);
        }

        /**
         * Turns a hit test into an action. With longPressOpensNewTab on, a real link opens in a
         * child tab, optionally selected 10 ms later, and a missing link schedules
         * LongPressRetryRunnable 200 ms later; javascript: links and the preference off lead to
         * the context menu, which needs at least one of url, href or title.
         */
        public static void handleHitTest(LongPressHandler handler, String url, String href, String title,
                              boolean dlDialog, MotionEvent event, int type) {
            if (handler.getHolder().tabView == null) {
                return;
            }
            if (TextUtils.isEmpty(url) && DeviceFeatures.isKitKat() && type != WebView.HitTestResult.IMAGE_TYPE) {
                url = null;
                // read the last hit test href from WebView internals
                try {
                    if (!DeviceFeatures.isLollipop()) {
                        Field provider = WebView.class.getDeclaredField("mProvider");
                        provider.setAccessible(true);
                        Object watvc = provider.get(handler.getHolder().tabView.webView);
                        Field aw = watvc.getClass().getDeclaredField("mAwContents");
                        aw.setAccessible(true);
                        Object content = aw.get(watvc);
                        Field hit = content.getClass().getDeclaredField("mPossiblyStaleHitTestData");
                        hit.setAccessible(true);
                        Object data = hit.get(content);
                        Field hrefField = data.getClass().getDeclaredField("href");
                        hrefField.setAccessible(true);
                        Object hrefv = hrefField.get(data);
                        if (hrefv != null && hrefv instanceof String) {
                            String hrefurl = (String) hrefv;
                            if (!TextUtils.isEmpty(hrefurl)) {
                                url = new URL(new URL(handler.getHolder().url), hrefurl).toString();
                            }
                        }
                    }
                } catch (IllegalAccessException | NoSuchFieldException | MalformedURLException e) {
                }
            }
            if (!dlDialog) {
                if (TextUtils.isEmpty(url) && TextUtils.isEmpty(href) && TextUtils.isEmpty(title)) {
                    return;
                }
            } else {
                if (TextUtils.isEmpty(url)) {
                    // On devices whose long-press timeout is over 500 ms a hit with neither link
                    // nor image is dropped instead of retried.
                    if (ViewConfiguration.getLongPressTimeout() > 500 && TextUtils.isEmpty(href)) {
                        return;
                    }
                    WebViewHolder t = handler.getHolder();
                    LongPressRetryRunnable retry = new LongPressRetryRunnable(handler, href, event, title);
                    t.pendingLongPress = retry;
                    t.tabView.postDelayed(retry, 200L);
                    // The view gets a synthetic up so its own long-press handling ends while the
                    // retry waits.
                    handler.sendTouch(event, MotionEvent.ACTION_UP);
                    return;
                }
                if (!url.startsWith("javascript:")) {
                    final Tab n = ((Tab.TabOwnerImpl) handler.getHolder().owner).tab.openChildTab(url);
                    handler.sendTouch(event, MotionEvent.ACTION_CANCEL);
                    WebViewHolder.resetScrollTabBar(handler.getHolder());
                    if (Prefs.Holder.INSTANCE.switchToNewTab.isEnabled()) {
                        TabWebView tabView = handler.getHolder().tabView;
                        SelectTabRunnable selectTab = new SelectTabRunnable(handler, n);
                        tabView.webView.postDelayed(selectTab, 10L);
                    }
                    return;
                }
            }
            ((Tab.TabOwnerImpl) handler.getHolder().owner).showContextMenu(url, href, title);
            // Touch mode goes back to 0 and the gesture is cancelled so the page does not also
            // react to the press.
            handler.getHolder().tabView.setTouchMode(0);
            handler.sendTouch(event, MotionEvent.ACTION_CANCEL);
        }

        private WebViewHolder getHolder() {
            return WebViewHolder.this;
        }
    }

    /**
     * Carries over the other holder's bookmark still awaiting application, so a child view gets
     * the same site settings.
     */
    public WebViewHolder(TabOwner owner, String url, String referer, int themeColor, WebViewHolder otherHolder) {
        this(owner, url, referer, themeColor, otherHolder == null ? null : otherHolder.pendingBookmark);
    }

    /**
     * Null URL and referrer become empty strings and the host is derived from the URL. No WebView
     * is created, so a holder with a non-empty URL starts unloaded until load runs.
     */
    public WebViewHolder(TabOwner owner, String url, String referer, int themeColor, BookmarkEntry bookmark) {
        this.owner = owner;

        this.url = (url == null) ? "" : url;
        this.host = DeviceFeatures.getHost(this.url);
        this.referrer = (referer == null) ? "" : referer;
        this.themeColor = themeColor;
        this.pendingBookmark = bookmark;

        this.geolocationPrompt = new GeolocationPrompt(new OverlayRemover());
    }

    /**
     * Removes the prompt's overlay only if it is still the one the browsing view shows, so an
     * overlay put up later by something else is kept.
     */
    public class OverlayRemover implements GeolocationPrompt.Host {

        public void removeOverlay(View view) {
            BrowsingView browsingView = ((MainActivity.TabManagerListener) ((TabSession.SessionListener) ((TabGroup.TabListener)
                    ((Tab.TabOwnerImpl) owner).tab.listener).group.listener).session.listener).activity.browsingView;
            View overlay = browsingView.overlayView;
            if (overlay == view) {
                if (overlay != null) {
                    browsingView.container.removeView(overlay);
                }
                browsingView.overlayView = null;
            }
        }
    }

    /**
     * Bookmark whose settings were last applied, or are to be applied when the next WebView is
     * created.
     */
    public BookmarkEntry pendingBookmark;
    /**
     * Main-frame URL of the navigation in progress, used to match certificate errors.
     */
    public String pendingUrl;
    public String url;
    /**
     * Host of url, used to tell third-party requests apart for ad blocking.
     */
    public String host;
    public String referrer;
    /**
     * Null while the tab is unloaded or destroyed; most methods check it before touching the view.
     */
    public TabWebView tabView;
    /**
     * LongPressRetryRunnable posted on the tab view; cancelLongPress removes it.
     */
    public Runnable pendingLongPress;
    public int themeColor;
    public GeolocationPrompt geolocationPrompt;
    public SavedWebState savedState;
    public Tab.LoadCallback pendingSettingsCallback;
    public boolean suspended;
    /**
     * 0 to 100 in steps of 5; below 100 means loading, and destroy sets it back to 100.
     */
    public int progress = 100;
    /**
     * True while the view shows the tab's offline archive instead of the live page.
     */
    public boolean localFile = false;
    public boolean pageStarted = false;
    /**
     * When set, navigations and new windows from this tab are refused.
     */
    public boolean blockPopups;
    /**
     * A URL equal to this is not archived; reload clears it.
     */
    public String ignoredUrl = null;
    /**
     * Set when an archive was requested during loading; onPageLoadFinished retries the save.
     */
    public boolean pendingArchive = false;
    public TabOwner owner;

    /**
     * Address prefixes whose pages are never archived, such as search result, AMP and start pages.
     */
    public String[] noArchivePrefixes = new String[]{
            "https://www.google.co.jp/search?",
            "https://www.google.com/search?",
            "https://www.google.com/amp/",
            "https://search.yahoo.co.jp/search?",
            "https://mobile.twitter.com/",
            "http://m.sleipnirstart.com/",
            "https://m.sleipnirstart.com/",
    };

    /**
     * Requires tabView. Puts the saved back-forward state into a Bundle and hands it to the
     * WebView, then drops savedState so it is applied only once; returns false when nothing was
     * saved.
     */
    public final boolean restoreState() {
        if (!loadSavedState()) {
            return false;
        }
        SavedWebState state = savedState;
        WebView webView = tabView.webView;
        Bundle bundle = new Bundle();
        state.writeTo(bundle);
        webView.restoreState(bundle);
        savedState = null;
        return true;
    }

    /**
     * Only runs for an unloaded tab. A bookmark that handles the URL closes the tab instead. With
     * offline archives enabled and this URL's archive on disk, the archive is shown and localFile
     * is set; otherwise bookmark settings are applied and saved state is restored, or the URL is
     * loaded fresh.
     */
    public void load() {
        if (tabView != null || !isUnloaded()) {
            return;
        }
        BookmarkEntry bookmarkEntry = (BookmarkEntry) BookmarkUtil.Holder.INSTANCE.find(url).get();
        if (bookmarkEntry != null && bookmarkEntry.handle(url)) {
            ((Tab.TabOwnerImpl) owner).tab.close();
            return;
        }

        createWebView();

        boolean archiveLoaded = false;
        // archive
        if (Prefs.Holder.INSTANCE.offlineArchive.isEnabled()) {
            File archive = archiveFile();
            if (archive.exists()) {
                archiveLoaded = true;
                localFile = true;
                String uri = Uri.fromFile(archive).toString();
                disableScriptForFile(tabView.webView, url);
                tabView.webView.loadUrl(uri);
            }
        }
        if (!archiveLoaded) {
            disableScriptForFile(tabView.webView, url);
            applyBookmark(bookmarkEntry);
            // resume state
            if (!restoreState()) {
                loadUrl(url, null);
            }
        }

        scheduleRefresh();
        ((Tab.TabOwnerImpl) owner).notifyStateChanged(false);
    }

    public void loadUrl(String url, byte[] postdata) {
        // The load is posted to the UI thread through LoadUrlRunnable, so callers on WebView
        // worker threads may use it.
        UiThread.run(new LoadUrlRunnable(this, url, null, null));
    }

    /**
     * A live page is reloaded in place; an unloaded or archive-shown tab gets a new view through
     * reloadAndRestore. In every case the archive file is deleted so the next save writes a fresh
     * one, and ignoredUrl is cleared so the URL can be archived again.
     */
    public void reload() {
        if (!isUnloaded() && !localFile) {
            TabWebView t = tabView;
            if (t != null) {
                t.webView.reload();
                scheduleRefresh();
            }
        } else {
            reloadAndRestore(true);
            scheduleRefresh();
            ((Tab.TabOwnerImpl) owner).notifyStateChanged(false);
        }
        archiveFile().delete();
        ignoredUrl = null;
    }

    /**
     * Detaches the view from the container and removes the tab from the session's tab list. Unless
     * the page is an archive or the destroy is temporary, the back-forward state is written to the
     * state file first. Clients are unset before destroying, so late callbacks do not reach this
     * holder.
     */
    public void destroy(boolean isTemporary) {
        if (tabView == null) {
            return;
        }
        Tab tab = ((Tab.TabOwnerImpl) owner).tab;
        TabSession.SessionListener sessionListener = (TabSession.SessionListener) ((TabGroup.TabListener) tab.listener).group.listener;
        ((MainActivity.TabManagerListener) sessionListener.session.listener).activity.browsingView.container.removeView(tabView.frame);
        sessionListener.session.tabs.remove(tab);
        if (!localFile && !isTemporary) {
            ((Tab.TabOwnerImpl) owner).tab.dataDir.mkdirs();
            File stateFile = stateFile();
            UiThread.run(new StateSaveRunnable(tabView.webView, stateFile));
        }

        this.progress = 100;
        geolocationPrompt.hide(false);
        tabView.webView.setWebChromeClient(null);
        tabView.webView.setWebViewClient(null);
        tabView.webView.setDownloadListener(null);
        tabView.webView.onPause();
        // On API 17 the internal scroller is stopped through reflection and the WebView is
        // destroyed 1 s later on the app handler; other versions destroy it at once. tabView
        // becomes null immediately in both cases.
        if (Build.VERSION.SDK_INT == 17) {
            // stop the scroller before the delayed destroy
            SleipnirWebView webView = tabView.webView;
            try {
                Field providerField = WebView.class.getDeclaredField("mProvider");
                providerField.setAccessible(true);
                Object provider = providerField.get(webView);
                Field scrollerField = provider.getClass().getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                Object scroller = scrollerField.get(provider);
                scroller.getClass().getDeclaredMethod("forceFinished", boolean.class).invoke(scroller, Boolean.TRUE);
            } catch (Exception e) {
            }
            final WebView destroyTarget = tabView.webView;
            Runnable waDestroy = new Runnable() {
                @Override
                public void run() {
                    destroyTarget.destroy();
                }
            };
            app.handler.postDelayed(waDestroy, 1000L);
        } else {
            tabView.webView.destroy();
        }
        tabView = null;
    }

    public static String archiveExtension() {
        // From KitKat the WebView writes MHTML archives; earlier versions write their own XML
        // archive format.
        return DeviceFeatures.isKitKat() ? ".mhtml" : ".webarchivexml";
    }

    /**
     * Names the archive after the SHA-1 of the URL, 40 hex digits plus the extension, inside the
     * tab's data directory; the same URL always maps to the same file, which is how load finds it
     * again.
     */
    public final File archiveFile() {
        final String url = this.url;
        File sd = ((Tab.TabOwnerImpl) owner).tab.dataDir;
        StringBuilder buffer = new StringBuilder();
        String hexString = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            instance.update(url.getBytes(), 0, url.length());
            StringBuilder hexString1 = new StringBuilder(url.length() * 2);
            byte[] data = instance.digest();
            for (byte datum : data) {
                hexString1.append(String.format("%02x", datum));
            }
            hexString = hexString1.toString();
        } catch (Exception ignore) {
        }
        buffer.append(hexString);
        buffer.append(archiveExtension());

        File file = new File(sd, buffer.toString());
        return file;
    }

    /**
     * Stops here, running the callback right away, when there is no view, the page is an archive,
     * the URL is ignored, a file: or content: URL, or matches a no-archive prefix. While loading
     * it only sets pendingArchive and still runs the callback. Otherwise it takes the archive
     * queue lock before posting ArchiveSaveTask, and that lock must later be released.
     */
    public final void persistThenRun(final Runnable onPersisted) {
        if (tabView == null || localFile || url.equals(ignoredUrl) ||
                url.startsWith("file:") || url.startsWith("content:") || isNoArchiveUrl(url)) {
            if (onPersisted != null)
                UiThread.run(onPersisted);
            return;
        }

        if (isLoading()) {
            pendingArchive = true;
            if (onPersisted != null)
                UiThread.run(onPersisted);
            return;
        }

        pendingArchive = false;
        final String url = this.url;

        ArchiveQueue.Holder.INSTANCE.lock.acquire();

        UiThread.run(new ArchiveSaveTask(this, url, onPersisted));
    }

    public Bitmap getFavicon() {
        Bitmap icon = (tabView == null) ? null : tabView.webView.getFavicon();
        // Zero-sized favicons count as none, so callers only ever see null or a usable bitmap.
        return ((icon != null) && (icon.getWidth() > 0) && (icon.getHeight() > 0)) ? icon : null;
    }

    public File faviconFile() {
        return new File(((Tab.TabOwnerImpl) owner).tab.dataDir, "favicon");
    }

    public final File stateFile() {
        return new File(((Tab.TabOwnerImpl) owner).tab.dataDir, "state");
    }

    /**
     * Reads the state file only once and caches it. Only the state class matching the running API
     * level is accepted; anything else deletes the file and starts from an empty state. Returns
     * true only when that state has content.
     */
    public final boolean loadSavedState() {
        if (savedState == null) {
            File savedStateFile = stateFile();
            Object savedStateLoaded = DeviceFeatures.readObject(savedStateFile);
            SavedWebState state;
            if (DeviceFeatures.isKitKat()
                    ? savedStateLoaded instanceof SavedWebState.KitKatState
                    : savedStateLoaded instanceof SavedWebState.LegacyState) {
                state = (SavedWebState) savedStateLoaded;
            } else {
                // Cannot restore from current file format.
                savedStateFile.delete();
                state = DeviceFeatures.isKitKat() ? new SavedWebState.KitKatState() : new SavedWebState.LegacyState();
            }
            savedState = state;
        }
        return ((savedState != null) && savedState.hasState());
    }

    /**
     * Only when progress is 100; during a load the progress callbacks keep the UI current.
     */
    public final void scheduleRefresh() {
        if (!isLoading()) {
            UiThread.run(new ProgressUpdateRunnable(this, 0));
        }
    }

    /**
     * Returns whether a long-press retry was pending and removes it; a pending retry requires
     * tabView to be set.
     */
    public static boolean cancelLongPress(WebViewHolder t) {
        if (t.pendingLongPress != null) {
            t.tabView.removeCallbacks(t.pendingLongPress);
            t.pendingLongPress = null;
            return true;
        }
        return false;
    }

    /**
     * The geolocation prompt is shown for a foreground tab even when it has no view. A foreground
     * view is made visible, resumed only if the app is resumed, and focused; a background view is
     * hidden and paused only if it is not loading, so a background load finishes first.
     */
    public void updateVisibility() {
        if (((Tab.TabOwnerImpl) owner).isForeground()) {
            geolocationPrompt.show();
        }
        if (tabView == null) {
            return;
        }
        if (((Tab.TabOwnerImpl) owner).isForeground()) {
            tabView.frame.setVisibility(View.VISIBLE);
            if (app.resumed)
                tabView.webView.onResume();
            tabView.webView.requestFocus();
        } else {
            tabView.frame.setVisibility(View.INVISIBLE);
            if (!isLoading())
                tabView.webView.onPause();
        }
    }

    public boolean isLoading() {
        return (progress < 100);
    }

    public final boolean isNavigableUrl(String u) {
        return (u != null) && u.contains(":") && !u.equals(url);
    }

    public boolean isUnloaded() {
        // An empty URL with no view counts as a new empty tab, not an unloaded one.
        return tabView == null && !TextUtils.isEmpty(url);
    }

    /**
     * Native hit test: resolves null when there is no view, no href arrives or no hit result
     * exists; otherwise it combines the WebView hit type and extra with the focused node's href
     * and title.
     */
    public final void hitTest(final Promise<HitTestData> dataTask) {
        TabWebView t = tabView;
        if (t == null) {
            dataTask.resolve(null);
            return;
        }
        SleipnirWebView webView = t.webView;
        Promise focusHref = new Promise<>();
        webView.requestFocusNodeHref(new FocusNodeHrefHandler(webView, focusHref).obtainMessage());
        focusHref.then(new PromiseCallback() {
            @Override
            public void onComplete(Object result) {
                SleipnirWebView.FocusNodeHref href = (SleipnirWebView.FocusNodeHref) result;
                TabWebView current = WebViewHolder.this.tabView;
                if (current != null && href != null) {
                    WebView.HitTestResult hitTestResult = current.webView.getHitTestResult();
                    if (hitTestResult != null) {
                        HitTestData data = new HitTestData();
                        data.extra = hitTestResult.getExtra();
                        data.type = hitTestResult.getType();
                        data.url = href.url;
                        data.title = href.title;
                        dataTask.resolve(data);
                        return;
                    }
                }
                dataTask.resolve(null);
            }
        });
    }

    /**
     * Applies bookmark settings only when the bookmark's id differs from the last applied one.
     * Returns true and records the bookmark only when apply reports changed settings, which
     * callers take as a signal to reload the page.
     */
    public final boolean applyBookmark(BookmarkEntry bookmark) {
        if (bookmark == null) {
            return false;
        }
        boolean changed = (pendingBookmark == null || pendingBookmark.id == null || !pendingBookmark.id.equals(bookmark.id));
        if (changed && tabView != null && bookmark.apply(tabView.getSettings())) {
            pendingBookmark = bookmark;
            return true;
        }
        return false;
    }

    /**
     * For a live page the old state file is deleted and a fresh one written through
     * StateSaveRunnable; a manual save also archives the page, and onSaved runs only on that path.
     * The favicon file is then rewritten from the current favicon, or left deleted when there is
     * none.
     */
    public void saveState(boolean manual, final Runnable onSaved) {
        if (!isUnloaded() && !localFile) {
            stateFile().delete();
        }
        if (tabView == null) {
            return;
        }

        ((Tab.TabOwnerImpl) owner).tab.dataDir.mkdirs();
        if (!localFile) {
            File stateFile = stateFile();
            UiThread.run(new StateSaveRunnable(tabView.webView, stateFile));
        }
        if (manual) {
            persistThenRun(onSaved);
        }
        if (isUnloaded() || localFile) {
            return;
        }
        faviconFile().delete();
        Bitmap icon = getFavicon();
        if (icon != null) {
            AppGlobals.writeFile(faviconFile(), DeviceFeatures.compressBitmap(icon));
        }
    }

    /**
     * Rebuilds the view from saved state, clearing localFile so a shown archive is not reused.
     * Without saved state the URL is loaded; with it the page is reloaded when scroll is true.
     */
    public final void reloadAndRestore(boolean scroll) {
        destroy(false);
        localFile = false;
        createWebView();
        if (!restoreState()) {
            loadUrl(url, null);
        } else if (scroll) {
            tabView.webView.reload();
        }
    }

    public static void resetScrollTabBar(WebViewHolder t) {
        // Requires tabView; touch mode goes back to 0 before the tab bar recentres on the active
        // tab.
        t.tabView.setTouchMode(0);
        BrowserAction.SCROLL_TAB_BAR_CENTERING_ACTIVE.execute();
    }

    /**
     * From KitKat, runs video_ff.js with the touch coordinates, for example a script followed by
     * (300,200), ignoring its result.
     */
    public static void applyVideoFastForward(WebViewHolder t, MotionEvent event) {
        if (t.tabView != null && DeviceFeatures.isKitKat()) {
            String videoSchemeScript;
            synchronized (WebViewHolder.class) {
                if (TextUtils.isEmpty(videoFfScript)) {
                    try {
                        videoFfScript = AppGlobals.readAsset("video_ff.js");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                videoSchemeScript = videoFfScript;
            }
            String script = String.format("%s(%d,%d)", videoSchemeScript,
                    (int) event.getX(), (int) event.getY());
            t.tabView.webView.evaluateJavascript(script, null);
        }
    }

    /**
     * The URL and host change only for a navigable URL; the third argument, null treated as empty,
     * replaces the referrer field when different. Any change marks the tab's content changed and
     * refreshes the toolbar for the current tab.
     */
    public static void updateUrlAndTitle(WebViewHolder t, String url, String referrer) {
        boolean changed = false;
        if (t.isNavigableUrl(url)) {
            t.url = url;
            t.host = DeviceFeatures.getHost(url);
            changed = true;
        }
        referrer = (referrer == null) ? "" : referrer;
        if (!referrer.equals(t.referrer)) {
            t.referrer = referrer;
            changed = true;
        }
        if (changed) {
            Tab.TabOwnerImpl owner = (Tab.TabOwnerImpl) t.owner;
            Tab.onContentChanged(owner.tab);
            Tab tab = owner.tab;
            MainActivity.TabManagerListener managerListener = (MainActivity.TabManagerListener)
                    ((TabSession.SessionListener) ((TabGroup.TabListener) tab.listener).group.listener).session.listener;
            if (BaseActivity.APP.activity != null && tab.isCurrent()) {
                BrowsingView browsingView = managerListener.activity.browsingView;
                Tab current = TabSession.INSTANCE.getCurrentTab();
                browsingView.toolbar.setTab(current);
            }
        }
    }

    // an empty URL is never archived
    private boolean isNoArchiveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // Prefix match only, so for example every address starting with a listed search path is
        // skipped.
        for (String s : noArchivePrefixes) {
            if (url.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asset scripts cached after their first successful read; an empty value means not loaded yet
     * and is retried on next use.
     */
    public static String hitTestScript;
    public static String scalableScript;
    public static String themeColorScript;
    public static String videoFfScript;
    public static String fullscreenScript;

    /**
     * Only ever turns JavaScript off; a new view from createWebView starts with it on again.
     */
    public static void disableScriptForFile(WebView w, String url) {
        if (url.startsWith("file:")) {
            w.getSettings().setJavaScriptEnabled(false);
        }
    }

    /**
     * Third-party cookies are accepted only when allowed and strict blocking is off; the per-view
     * setting exists from Lollipop on.
     */
    public static void setThirdPartyCookies(WebView webView, boolean allow, boolean strictBlock) {
        if (webView != null && DeviceFeatures.isLollipop()) {
            boolean makeChanges = allow && !strictBlock;
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, makeChanges);
        }
    }

    /**
     * With the toolbar offset above 0 the color fades from the current one over 250 ms with an
     * accelerating ARGB blend, updated by BackgroundColorUpdater; otherwise it is set at once when
     * it differs or when the current color is 0.
     */
    public final void animateBackground(int toColor) {
        if (tabView == null) {
            return;
        }
        float currentOffset = tabView.webView.toolbarOffset;
        if (currentOffset > 0.0f) {
            int animateFromColor = tabView.backgroundColor;
            if (animateFromColor == toColor) return;
            ValueAnimator animation = new ValueAnimator();
            animation.setIntValues(animateFromColor, toColor);
            animation.setEvaluator(new ArgbEvaluator());
            animation.setInterpolator(new AccelerateInterpolator());
            animation.addUpdateListener(new BackgroundColorUpdater(tabView));
            animation.setDuration(250L);
            animation.start();
        } else {
            int animateFromColor = tabView.backgroundColor;
            if ((animateFromColor == 0) || (toColor != animateFromColor)) {
                tabView.backgroundColor = toColor;
                tabView.frame.setBackgroundColor(toColor);
            }
        }
    }

    /**
     * Builds a new view, destroying any existing one first, configures it from preferences,
     * installs the clients and download listener, applies a pending bookmark, sets visibility, and
     * attaches the frame to the browsing view. TabAttachedRunnable follows 50 ms later.
     */
    @SuppressLint("AddJavascriptInterface")
    public final void createWebView() {
        if (tabView != null) {
            destroy(false);
        }

        if (DeviceFeatures.isKitKat() && AppGlobals.isDebugBuild()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        tabView = new TabWebView(app.activity, new WebViewListener());

        if (DeviceFeatures.isJellyBeanMr1()) {
            // Added only from API 17, where just @JavascriptInterface methods are exposed to
            // pages.
            tabView.webView.addJavascriptInterface(new SlexAPIObject(), SlexApi.INTERFACE_NAME);
        }

        // set scrollbar style
        tabView.webView.setVerticalFadingEdgeEnabled(false);
        tabView.frame.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        tabView.setScrollbarMode(-1);
        tabView.webView.setVerticalScrollBarEnabled(true);

        WebSettings s = tabView.getSettings();

        // default encoding
        String encodingName = AppGlobals.context.getString(R.string.encoding_default_value);
        s.setDefaultTextEncodingName(encodingName);

        // Dark Theme
        if (DeviceFeatures.isQ()) {
            // Theme mode 3 allows forced dark rendering; in night mode it also makes the view
            // background transparent.
            int theme = Prefs.getThemeMode();
            tabView.webView.setForceDarkAllowed(theme == 3);
            s.setForceDark(theme == 3 ? WebSettings.FORCE_DARK_AUTO : WebSettings.FORCE_DARK_OFF);
            if ((AppGlobals.context.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ) {
                if (theme == 3) {
                    tabView.webView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        // pinch/zoom
        if (!DeviceFeatures.isKitKat()) {
            // Before KitKat the zoom preference is looked up by enum name, so it must hold a valid
            // ZoomDensity constant name.
            s.setDefaultZoom(WebSettings.ZoomDensity.valueOf(Prefs.Holder.INSTANCE.defaultZoom.get()));
        }

        s.setNeedInitialFocus(false);

        Prefs settings = Prefs.Holder.INSTANCE;
        s.setLoadWithOverviewMode(settings.loadWithOverviewMode.isEnabled());
        s.setUseWideViewPort(true);

        // Auto-fit text uses TEXT_AUTOSIZING from KitKat and NARROW_COLUMNS before that; otherwise
        // layout is NORMAL.
        s.setLayoutAlgorithm(settings.autoFitText.isEnabled() ?
                  DeviceFeatures.isKitKat() ?
                          WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                        : WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                : WebSettings.LayoutAlgorithm.NORMAL);
        // JS
        s.setJavaScriptEnabled(true);

        // new WebWindows
        s.setSupportMultipleWindows(!settings.disableMultipleWindows.isEnabled());
        s.setJavaScriptCanOpenWindowsAutomatically(true);

        int sdk = Build.VERSION.SDK_INT;
        // The AppCache calls are made only below API 30, and its size limit of 67,108,864 bytes
        // (64 MB) only below API 24.
        if (sdk < 30) {
            s.setAppCacheEnabled(true);
            s.setAppCachePath(AppGlobals.context.getDir("webview-appcache", Context.MODE_PRIVATE).getPath());
        }
        s.setAllowFileAccess(true);
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        try {
            if (sdk < 24) {
                s.setAppCacheMaxSize(67108864L);
            }
        } catch (Exception e) {
        }
        try {
            s.setDatabasePath(AppGlobals.context.getDir("webview-database", Context.MODE_PRIVATE).getPath());
        } catch (Exception e) {
        }
        s.setGeolocationDatabasePath(AppGlobals.context
                .getDir("webview-geolocation", Context.MODE_PRIVATE).getPath());
        s.setGeolocationEnabled(true);

        // security
        boolean saveFormData = settings.saveFormData.isEnabled();
        // Form-data saving is set only before Oreo and password saving only before JellyBean MR2.
        if (!(DeviceFeatures.isOreo())) {
            s.setSaveFormData(saveFormData);
        }
        if (!(DeviceFeatures.isJellyBeanMr2())) {
            try {
                boolean savePassword = settings.savePassword.isEnabled();
                if (!(DeviceFeatures.isJellyBeanMr2())) {
                    s.setSavePassword(savePassword);
                }
            } catch (Exception e) {
            }
        }

        // font
        FontSettings.apply(s,
                settings.fontFamily.get(),
                settings.fontSize.get());

        // plugin
        boolean enabled = settings.pluginsEnabled.isEnabled();
        // Plugins run automatically when enabled and on demand otherwise.
        tabView.webView.getSettings().setPluginState(enabled ? WebSettings.PluginState.ON : WebSettings.PluginState.ON_DEMAND);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);

        // user-agent
        s.setUserAgentString(AppGlobals.getUserAgent());

        if (DeviceFeatures.isLollipop()) {
            // Mixed content uses compatibility mode; the third-party cookie setting is applied per
            // view.
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            WebViewHolder.setThirdPartyCookies(tabView.webView, settings.acceptThirdPartyCookies.isEnabled(),
                    settings.blockAllCookies.isEnabled());
        }

        tabView.webView.setWebViewClient(new SleipnirWebViewClient());
        tabView.webView.setWebChromeClient(new CustomWebChromeClient());
        tabView.webView.setDownloadListener(new DownloadHandler());

        // pendingBookmark is cleared before applying, so applyBookmark sees no previous id and
        // applies its settings to the fresh view.
        if (pendingBookmark != null) {
            BookmarkEntry bookmark = pendingBookmark;
            pendingBookmark = null;
            applyBookmark(bookmark);
        }
        updateVisibility();

        tabView.setTopInset(app.activity.contentInset);
        // attach to the browsing view
        Tab tab = ((Tab.TabOwnerImpl) owner).tab;
        TabSession.SessionListener sessionListener = (TabSession.SessionListener) ((TabGroup.TabListener) tab.listener).group.listener;
        BrowsingView browsingView = ((MainActivity.TabManagerListener) sessionListener.session.listener).activity.browsingView;
        try {
            // -1 appends the frame at the end of the container; a failed add is ignored.
            browsingView.container.addView(tabView.frame, -1, LayoutParamsFactory.matchParent());
        } catch (Exception e) {
        }
        if (tab.isCurrent()) {
            browsingView.addressBar.setDisplayMode(tab.getDisplayMode());
        }
        UiThread.handler.postDelayed(new TabAttachedRunnable(sessionListener, tab), 50L);
    }

    /**
     * Synchronous bridge for page scripts: blocks on the owner's promise and returns its value, or
     * null when the owner offers none.
     */
    public class SlexAPIObject {
        @JavascriptInterface
        public String callApi(String request) {
            Promise<String> result = ((Tab.TabOwnerImpl) owner).callApi(request);
            return result != null ? result.get() : null;
        }
    }

}

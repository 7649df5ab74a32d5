/*
 * WebView download handler for one tab that picks one of three routes for each request. blob: URLs
 * are read inside the page by an injected script, and its result reaches a DownloadPermissionTask.
 * Other URLs may be opened in another app with an ACTION_VIEW intent when that setting is on.
 * Everything else is saved after a storage-permission request, unless the guessed file name ends
 * in .slex.js; those are sent to the extension store instead.
 */
package com.seldetra.sleipnir.tab;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.seldetra.sleipnir.main.MainActivity;

import app.media.AppController;
import app.media.Constants;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import userscript.PermissionWaitTask;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.StorageUploadCallback;
import app.http.ViewUtils2;
import app.http.WebMessageInjector;

public final class TabDownloadListener implements DownloadListener {
    public final WebTab tab;

    public TabDownloadListener(WebTab tab) {
        this.tab = tab;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // blob: URLs can only be read inside the page that made them, so the page runs the
        // download script itself; with no WebView, or on systems older than Marshmallow, the
        // request is dropped.
        if (!TextUtils.isEmpty(url) && url.startsWith("blob:")) {
            WebView webView = this.tab.view.webView;
            DownloadPermissionTask task = new DownloadPermissionTask(this, userAgent, contentDisposition, mimeType);
            if (webView != null && FileUtils.isAtLeastMarshmallow()) {
                int nonce = 4;
                // The random id is put into the script along with the blob URL and also given to
                // the WebMessageInjector, which ties the page's reply to this task.
                String callbackId = "MsgId_" + FileUtils.randomString(nonce);
                String bootstrap;
                // The blob download script is read once and cached
                synchronized (ViewUtils2.class) {
                    if (TextUtils.isEmpty(ViewUtils2.blobDownloadScript)) {
                        try {
                            ViewUtils2.blobDownloadScript = AppUtils.readAsset("blob_dl.js");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bootstrap = ViewUtils2.blobDownloadScript;
                }
                WebMessageInjector callback = new WebMessageInjector(webView, task, callbackId);
                // The cached asset is used as a format string and receives the blob URL and then
                // the id as its arguments.
                String script = String.format(bootstrap, url, callbackId);
                webView.evaluateJavascript(script, callback);
            }
            return;
        }

        boolean downloadManagerEnabled = Constants.defaultInstance.openDownloadsExternally.getValue();
        boolean attachmentDisposition = contentDisposition != null && contentDisposition.regionMatches(true, 0, "attachment", 0, 10);
        boolean localhost = !TextUtils.isEmpty(url) && url.startsWith("file://");
        if (downloadManagerEnabled && !attachmentDisposition && !localhost) {
            String resolvedMime;
            // Without a server MIME type, one is guessed from the URL's extension through
            // MimeTypeMap; if nothing matches, the type is an empty string and the intent carries
            // only the URI.
            if (TextUtils.isEmpty(mimeType)) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                MimeTypeMap typeMap = MimeTypeMap.getSingleton();
                resolvedMime = typeMap.getMimeTypeFromExtension(extension);
                if (resolvedMime == null) {
                    resolvedMime = "";
                }
            } else {
                resolvedMime = mimeType;
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(resolvedMime)) {
                intent.setData(uri);
            } else {
                intent.setDataAndType(uri, resolvedMime);
            }

            ResolveInfo resolve;
            try {
                resolve = AppUtils.appContext.getPackageManager().resolveActivity(intent, 65536);
            } catch (Exception e) {
                resolve = null;
            }
            // The intent is launched only when some activity resolves it and that activity is not
            // this one, so the browser does not hand the download back to itself; if the launch
            // fails, control falls through to the normal download path.
            if (resolve != null) {
                AppController app = WebTab.app;
                ComponentName current = app.currentActivity().getComponentName();
                boolean localPackage = current.getPackageName().equals(resolve.activityInfo.packageName);
                if (!localPackage || !current.getClassName().equals(resolve.activityInfo.name)) {
                    try {
                        app.currentActivity().startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException l) {
                        Uri parsed = Uri.parse(url);
                        String scheme = parsed.getScheme();
                        String trace = Log.getStackTraceString(l);
                    } catch (SecurityException k) {
                        k.printStackTrace();
                    }
                }
            }
        }

        AppController activityTracker = ExtensionStore.appController;
        ExtensionStore store = ExtensionStoreHolder.instance;
        // guessFileName derives the name from Content-Disposition, or else from the URL and MIME
        // type, and that name decides the final route.
        String dest = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // Ordinary files need the storage-write permission first; StorageUploadCallback receives
        // the request details and the tab's URL as the source.
        if (!dest.toLowerCase().endsWith(".slex.js")) {
            MainActivity contextAct = WebTab.app.mainActivity;
            String originUrl = this.tab.url;
            StorageUploadCallback callback = new StorageUploadCallback(contextAct, url, userAgent, contentDisposition, mimeType, originUrl);
            contextAct.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", callback);
            return;
        }
        // Extension scripts are handed to the extension store with the URL and the guessed name
        // instead of being saved.
        new PermissionWaitTask(store, url, dest, null).execute(new Void[0]);
    }
}

/*
 * Receives the string produced by the page's blob download script and, if it is a data URL, asks
 * MainActivity for the storage-write permission. The StorageUploadCallback it builds carries that
 * data URL, the saved user agent, content disposition and MIME type, and the tab's current URL as
 * the source. TabDownloadListener creates one per blob download and passes it to a
 * WebMessageInjector.
 */
package com.seldetra.sleipnir.tab;

import com.seldetra.sleipnir.main.MainActivity;

import app.http.StorageUploadCallback;
import app.http.ThreadSafeCallback;
import app.http.ViewUtils2;

public final class DownloadPermissionTask extends ThreadSafeCallback {
    public final TabDownloadListener listener;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimeType;

    public DownloadPermissionTask(TabDownloadListener tabDownloadListener, String userAgent, String contentDisposition, String mimeType) {
        listener = tabDownloadListener;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    @Override
    public final void handle(Object arg) {
        String result = (String) arg;
        // Results that are not data URLs are ignored, so nothing is downloaded and no permission
        // is requested.
        if (ViewUtils2.isDataUrl(result)) {
            MainActivity context = WebTab.app.mainActivity;
            String source = listener.tab.url;
            StorageUploadCallback callback = new StorageUploadCallback(context, result, userAgent, contentDisposition, mimeType, source);
            context.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", callback);
        }
    }
}

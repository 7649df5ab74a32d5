package com.seldetra.sleipnir.tab;

import android.webkit.JavascriptInterface;

import com.seldetra.sleipnir.bookmark.BookmarkItemEditActivity;

import app.http.ViewUtils2;
import userscript.ElementListProvider;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;

/**
 * The page's "SleipnirMobile" object on trusted pages: add a bookmark, list the installed
 * extensions, tweet a text.
 */
public final class JsSleipnirMobile {
    public final WebTab tab;
    public final Object extra;

    public JsSleipnirMobile(WebTab tab, Object extra) {
        this.tab = tab;
        this.extra = extra;
    }

    @JavascriptInterface
    public void addBookmark(String title, String url) {
        BookmarkItemEditActivity.startNewItem(title, url);
    }

    /** Gallery id → {version, enabled} of each installed extension, as JSON text. */
    @JavascriptInterface
    public String getExtensionsInfo() {
        ExtensionStore store = ExtensionStoreHolder.instance;
        return (String) store.executor.submit(new ElementListProvider(store, 1)).takeValue();
    }

    /** Opens the tweet page for the text (ClipboardShareTask's tweet kind). */
    @JavascriptInterface
    public void tweet(String text) {
        ViewUtils2.post(new ClipboardShareTask(text, 4));
    }
}

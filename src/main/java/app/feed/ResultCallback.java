/*
 * Applies the result of an asynchronous job to the UI or app state, with the kind number choosing
 * among nine behaviours. These are: setting an icon, building a user-script list, attaching script
 * icons, opening a URL in a particular app, injecting user scripts into a page, describing the
 * link under a touch, starting a download, showing a scaled bitmap, and filling the custom button
 * list. Each kind reads target and extra as the types it expects, so the creator must pass
 * matching objects. Several kinds hand this callback on to helpers such as ViewUpdater or list
 * listeners.
 */
package app.feed;

import app.actionable.ActionItemClickListener;
import app.actionable.CustomButtonAdapter;
import app.actionable.CustomButtonListFragment;
import app.actionable.OpenSettingsListener;
import app.adblock.MultiKindHolder;
import app.bookmark.ItemLongClickHandler;
import app.browser.overlay.ViewUpdater;
import app.http.AppUtils;
import app.http.DownloadRequest;
import app.http.StorageUploadCallback;
import app.http.FileUtils;
import app.http.ThreadSafeCallback;
import app.http.ViewUtils2;
import app.media.AppController;
import app.media.Constants;
import app.search.SearchEngine;
import app.async.ViewProxy;
import app.util.CachedValue;
import userscript.ExtensionStoreHolder;
import userscript.ExtensionStore;
import userscript.LatestVersionQuery;
import userscript.ScriptHeader;
import userscript.ScriptItem;
import userscript.ScriptBuilder;
import userscript.ScriptCallback;
import userscript.ScriptRegistry;
import userscript.ToggleState;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.tab.TabRecord;
import com.seldetra.sleipnir.tab.PageInfo;
import com.seldetra.sleipnir.tab.WebViewFrame;
import com.seldetra.sleipnir.tab.WebTab;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class ResultCallback extends ThreadSafeCallback {

    /**
     * Selects the branch in handle; values 0 to 7 have their own cases, and every other value is
     * treated as the custom-button-list case.
     */
    public final int kind;

    public final Object target;

    public final Object extra;

    public ResultCallback(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void handle(Object result) {
        switch (this.kind) {
            case 0: {
                Drawable drawable = (Drawable) result;
                if (drawable == null) {
                    // Wait for the shared value if it has not been produced yet
                    ViewProxy holder = (ViewProxy) this.extra;
                    ThreadSafeCallback relay = new ViewUpdater(2, this);
                    boolean ready = true;
                    Object value = null;
                    synchronized (holder) {
                        CachedValue cached = holder.second;
                        if (cached == null) {
                            holder.first.add(relay);
                            ready = false;
                        } else {
                            value = cached.value;
                        }
                    }
                    // Whether the value is ready is decided under the holder's lock, but the relay
                    // runs only after the lock is released, so its work does not execute while the
                    // holder is locked.
                    if (ready) {
                        relay.onResult(value);
                    }
                } else {
                    ((ImageView) this.target).setImageDrawable(drawable);
                }
                return;
            }
            case 1: {
                ArrayList list = (ArrayList) result;
                // An empty list adds nothing, not even the header, but the version query below is
                // still submitted.
                if (!list.isEmpty()) {
                    ScriptHeader header = new ScriptHeader(2131820888);
                    ArrayList items = (ArrayList) this.extra;
                    items.add(header);
                    for (ToggleState script : (ArrayList<ToggleState>) list) {
                        items.add(new ScriptItem(script));
                    }
                }
                AppController controller = ExtensionStore.appController;
                ExtensionStore store = ExtensionStoreHolder.instance;
                // The query runs on the extension store's executor, and its result goes to a
                // ViewUpdater of kind 6 wrapping this callback.
                store.executor.submit(new LatestVersionQuery(store, false)).setWaiter(new ViewUpdater(6, this));
                return;
            }
            case 2: {
                HashMap map = (HashMap) result;
                for (ScriptCallback entry : (ArrayList<ScriptCallback>) ((ScriptRegistry) this.target).entries) {
                    ToggleState script = entry.element;
                    Bitmap bitmap = (Bitmap) map.get(script.id);
                    // Scripts whose id is absent from the map, or maps to null, keep their current
                    // icon; extra is run once after all entries are visited.
                    if (bitmap != null) {
                        script.icon = bitmap;
                    }
                }
                ((Runnable) this.extra).run();
                return;
            }
            case 3: {
                String url = (String) result;
                PackageManager packageManager = AppUtils.appContext.getPackageManager();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                char[] chars = FileUtils.CHARS;
                // From API 23 the flag value is PackageManager.MATCH_ALL, which also lists
                // activities that are not default handlers; older versions use MATCH_DEFAULT_ONLY.
                Iterator<ResolveInfo> iterator = packageManager.queryIntentActivities(intent,
                        Build.VERSION.SDK_INT >= 23 ? 131072 : 65536).iterator();
                SearchEngine engine;
                ResolveInfo match = null;
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    engine = (SearchEngine) this.extra;
                    if (!hasNext) {
                        break;
                    }
                    ResolveInfo candidate = iterator.next();
                    // Only an exact package-name match with the search engine counts, and the
                    // first such activity wins.
                    if (TextUtils.equals(candidate.activityInfo.packageName, engine.packageName)) {
                        match = candidate;
                        break;
                    }
                }
                Activity activity = (Activity) this.target;
                if (match == null) {
                    // The app is not installed: open its store page instead
                    Intent storeIntent = new Intent("android.intent.action.VIEW");
                    storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + engine.packageName));
                    // Pinning the intent to the store app's package avoids a chooser; for
                    // packageName "com.example.app" the page is ...details?id=com.example.app. If
                    // the store app is absent, the exception is swallowed and nothing opens.
                    storeIntent.setPackage("com.android.vending");
                    try {
                        activity.startActivity(storeIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // Setting the package sends the URL to the matched app rather than to
                    // whichever app handles VIEW by default.
                    viewIntent.setPackage(match.activityInfo.packageName);
                    activity.startActivity(viewIntent);
                }
                return;
            }
            case 4: {
                ArrayList list = (ArrayList) result;
                if (list != null) {
                    WebTab tab = (WebTab) this.target;
                    if (tab.view != null) {
                        String pageUrl = (String) this.extra;
                        // Scripts are injected only if the tab still shows the page they were
                        // looked up for and is not destroyed; a result arriving after navigation
                        // or closing is dropped.
                        if (pageUrl != null && pageUrl.equals(tab.url) && !tab.isDestroyed()) {
                            for (ToggleState script : (ArrayList<ToggleState>) list) {
                                if (script.compiledJs == null) {
                                    // Build the injection wrapper once and cache it on the script
                                    String jqueryVar = "jQuery" + FileUtils.randomString(32);
                                    StringBuilder builder = new StringBuilder("javascript:(function(){'use strict';try {");
                                    // The window flag named GUARD_PREFIX, "_" and the id makes the
                                    // wrapper return early if the same script already ran in this
                                    // page; for id "abc" the key ends in "_abc".
                                    String guardKey = ToggleState.GUARD_PREFIX + "_" + script.id;
                                    builder.append("if (window['" + guardKey + "']) return;");
                                    builder.append("window['" + guardKey + "'] = true;");
                                    builder.append("var SLEX_locale=\"");
                                    AppController controller = ExtensionStore.appController;
                                    ExtensionStore store = ExtensionStoreHolder.instance;
                                    // SLEX_locale is "ja" when FileUtils.isJapanese() is true and
                                    // "en" otherwise.
                                    builder.append(FileUtils.isJapanese() ? "ja" : "en");
                                    builder.append("\";");
                                    if (script.requires.contains("api")) {
                                        builder.append(ToggleState.API_SCRIPT);
                                    }
                                    if (script.requires.contains("api-notification")) {
                                        ScriptBuilder notifyPart = new ScriptBuilder(0, script);
                                        StringBuilder notificationBuilder = new StringBuilder("function SLEX_showNotification(text,callback){");
                                        // When the script has an id, each call of
                                        // SLEX_showNotification first assigns window plus
                                        // CALLBACK_PREFIX plus id a function whose reported result
                                        // is the callback's return value, or false when callback
                                        // is not a function.
                                        if (script.id != null) {
                                            ScriptBuilder callbackPart = new ScriptBuilder(1, script);
                                            notificationBuilder.append("window.");
                                            notificationBuilder.append(ToggleState.CALLBACK_PREFIX);
                                            notificationBuilder.append(script.id);
                                            notificationBuilder.append("=function(){");
                                            notificationBuilder.append(callbackPart.build("'callback_result': (typeof callback == 'function') ? callback() : false"));
                                            notificationBuilder.append("};\n");
                                        }
                                        builder.append(notificationBuilder.append(notifyPart.build("'text': text||null")).append("}\n")
                                                .toString());
                                    }
                                    String assignment;
                                    // With "jquery" required, the cached jQuery source is inlined
                                    // and jQuery.noConflict(true) moves it into the private
                                    // variable, giving back any page-level jQuery; otherwise the
                                    // variable is null, so $ and jQuery inside the script are
                                    // null.
                                    if (script.requires.contains("jquery")) {
                                        builder.append((String) store.listCache.get());
                                        builder.append(";var ");
                                        builder.append(jqueryVar);
                                        assignment = "=jQuery.noConflict(true);";
                                    } else {
                                        builder.append("var ");
                                        builder.append(jqueryVar);
                                        assignment = "=null;";
                                    }
                                    builder.append(assignment);
                                    if (script.requires.contains("xpath")) {
                                        builder.append((String) store.itemCache.get());
                                    }
                                    // The user code runs inside function($,jQuery), called with
                                    // the private variable twice, and the whole wrapper sits in a
                                    // try with an empty catch, so a script error stops only that
                                    // script. For a script needing only jquery the result reads:
                                    // javascript:(function(){'use strict';try {if
                                    // (window['<guard>']) return;window['<guard>'] = true;var
                                    // SLEX_locale="en";<jQuery source>;var
                                    // jQueryX=jQuery.noConflict(true);(function($,jQuery){ code
                                    // })(jQueryX, jQueryX);} catch (e) {};})();
                                    script.compiledJs = builder.append("(function($,jQuery){\n").append(script.code).append("\n})(")
                                            .append(jqueryVar).append(", ").append(jqueryVar).append(");} catch (e) {};})();")
                                            .toString();
                                }
                                String js = script.compiledJs;
                                // Each script is loaded into the WebView as a javascript: URL, in
                                // list order.
                                tab.view.webView.loadUrl(js);
                            }
                        }
                    }
                }
                return;
            }
            case 5: {
                PageInfo linkInfo = (PageInfo) result;
                WebViewFrame view = ((WebTab) this.target).view;
                MultiKindHolder holder = (MultiKindHolder) this.extra;
                TabRecord pageInfo = null;
                // A missing view or link info leaves the record null, and deliverValue is called
                // on every path, so the holder is always given a value, possibly null.
                if (view != null && linkInfo != null) {
                    WebView.HitTestResult hitTestResult = view.webView.getHitTestResult();
                    if (hitTestResult != null) {
                        // A null hit-test result also leaves the record null; otherwise the record
                        // combines the hit test's extra string and type with the two fields of the
                        // page info result.
                        pageInfo = new TabRecord();
                        pageInfo.url = hitTestResult.getExtra();
                        pageInfo.flags = hitTestResult.getType();
                        pageInfo.faviconUrl = linkInfo.title;
                        pageInfo.title = linkInfo.url;
                    }
                }
                holder.deliverValue(pageInfo);
                return;
            }
            case 6: {
                String fileName = (String) result;
                File directory = (File) this.extra;
                // The directory and name are joined and passed through makeUnique; both
                // download paths get the resulting file.
                String path = FileUtils.makeUnique(new File(directory, fileName).getPath());
                File file = new File(path);
                // The download preference chooses which of two routes receives the same activity,
                // file, URL, user agent, content disposition and MIME type; the DownloadRequest is
                // only constructed here, not stored.
                boolean useWrapper = Constants.defaultInstance.downloadPref.getValue();
                StorageUploadCallback request = (StorageUploadCallback) this.target;
                if (useWrapper) {
                    new DownloadRequest(request.activity, file, request.url, request.userAgent,
                            request.contentDisposition, request.mimeType);
                } else {
                    ViewUtils2.startDownload(request.activity, file, request.url, request.userAgent,
                            request.contentDisposition, request.mimeType);
                }
                return;
            }
            case 7: {
                Bitmap bitmap = (Bitmap) result;
                if (bitmap != null) {
                    // The bitmap is scaled with 48 as the size argument before display, and
                    // clearing the color filter shows it with its own colors; a null bitmap leaves
                    // the view unchanged.
                    Bitmap scaled = FileUtils.scaleBitmap(bitmap, 48);
                    ImageView imageView = (FilteredImageView) this.extra;
                    imageView.setImageBitmap(scaled);
                    imageView.clearColorFilter();
                }
                return;
            }
            default: {
                LinkedList list = (LinkedList) result;
                CustomButtonListFragment fragment = (CustomButtonListFragment) this.target;
                // The button list is stored on the fragment before the adapter is built from the
                // fragment.
                fragment.buttons = list;
                fragment.listView.setAdapter(new CustomButtonAdapter(fragment));
                fragment.listView.setOnItemClickListener(new ActionItemClickListener(this));
                // The item click, item long click and settings button listeners all receive this
                // same callback object.
                fragment.listView.setOnItemLongClickListener(new ItemLongClickHandler(7, this));
                ((View) this.extra).findViewById(2131296333).setOnClickListener(new OpenSettingsListener(this));
                return;
            }
        }
    }

    /**
     * Fills the same fields as the other constructor, with the arguments in a different order:
     * extra first, kind last, and target typed as KeyEvent.Callback.
     */
    public ResultCallback(Object extra, KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.target = target;
    }
}

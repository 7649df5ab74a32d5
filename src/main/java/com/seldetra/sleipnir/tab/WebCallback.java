/*
 * Receives a value from a WebView callback and acts on it by kind. Kind 0 takes a Boolean and,
 * when it is true, clears the geolocation permission for the origin held in target. Other kinds
 * parse a JSON string with src, href and text keys into a TabRecord whose flags tell whether an
 * image, a link or both were found, and pass it to the MultiKindHolder in target. When neither is
 * found, it asks the WebView for the focused node's href instead.
 */
package com.seldetra.sleipnir.tab;

import android.os.Message;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.adblock.MultiKindHolder;
import app.feed.ResultCallback;
import app.http.ViewUtils2;
import app.json.Dict;

public final class WebCallback implements ValueCallback {

    public WebCallback(Object target, int kind, Object callback) {

        this.kind = kind;
        this.source = target;
        this.target = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {

        switch (this.kind) {

            case 0:

                boolean allow = ((Boolean) value).booleanValue();
                if (allow) {

                    // For kind 0, source is a ScriptResultCallback whose target is the
                    // GeolocationPermissions object, and this.target is the origin string.
                    ScriptResultCallback callback = (ScriptResultCallback) this.source;
                    ((GeolocationPermissions) callback.target).clear((String) this.target);
                }

                return;

            default:

                String resultText = (String) value;

                TabRecord result = new TabRecord();

                Dict data = ViewUtils2.parseDict(resultText);
                String imageUrl = "";
                String linkUrl = "";
                String linkText = "";

                if (data != null) {

                    // A missing key gives null, which TextUtils.isEmpty treats the same as an
                    // empty string.
                    imageUrl = ViewUtils2.getString(data, "src", null);
                    linkUrl = ViewUtils2.getString(data, "href", null);
                    linkText = ViewUtils2.getString(data, "text", null);
                }

                boolean hasLink = !TextUtils.isEmpty(linkUrl);
                boolean hasImage = !TextUtils.isEmpty(imageUrl);

                MultiKindHolder callback = (MultiKindHolder) this.target;

                if (hasImage && hasLink) {

                    // With both present, title holds the link, url the image and faviconUrl the
                    // link text.
                    result.flags = 8;
                    result.title = linkUrl;
                    result.url = imageUrl;
                    result.faviconUrl = linkText;
                } else if (hasImage) {

                    result.flags = 5;
                    result.url = imageUrl;
                } else if (hasLink) {

                    result.flags = 7;
                    result.title = linkUrl;
                    result.url = linkUrl;
                    result.faviconUrl = linkText;
                } else {

                    // Neither a link nor an image was found: ask the WebView for the focused node's href
                    WebTab webTab = (WebTab) this.source;
                    WebViewFrame view = webTab.view;

                    if (view == null) {

                        // Without a view there is no WebView to ask, so the holder gets null.
                        callback.deliverValue(null);

                        return;
                    }

                    WebView webView = view.webView;

                    MultiKindHolder callback2 = new MultiKindHolder();

                    // The href arrives later through the message handler into a fresh holder,
                    // whose waiter is a ResultCallback tied to the tab and the original holder;
                    // nothing is delivered here on this path.
                    TabMessageHandler handler = new TabMessageHandler(callback2);
                    Message message = handler.obtainMessage();
                    webView.requestFocusNodeHref(message);

                    ResultCallback resultCallback = new ResultCallback(webTab, 5, callback);
                    callback2.setWaiter(resultCallback);

                    return;
                }

                callback.deliverValue(result);
        }
    }

    /**
     * ScriptResultCallback for kind 0, WebTab otherwise.
     */
    public final Object source;

    /**
     * Origin string for kind 0, MultiKindHolder otherwise.
     */
    public final Object target;

    /**
     * 0 selects the geolocation path; every other value selects the link and image path.
     */
    public final int kind;
}

/*
 * Acts as the ValueCallback for a JavaScript evaluation. When the decoded result equals "success",
 * it opens a message channel, keeps port 0 with a PortMessageCallback attached, and sends message
 * to the page together with port 1. The page's reply on that port is what reaches callback. Any
 * other result does nothing, so callback is not invoked.
 */
package app.http;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import com.seldetra.sleipnir.tab.DownloadPermissionTask;

public final class WebMessageInjector implements ValueCallback {
    public final ResultCallback callback;
    public final String message;
    public final WebView webView;

    public WebMessageInjector(WebView webView, DownloadPermissionTask callback, String message) {
        this.webView = webView;
        this.callback = callback;
        this.message = message;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        // The raw evaluation result is compared only after passing through
        // FileUtils.decodeJsValue.
        String support = FileUtils.decodeJsValue((String) value);
        if (TextUtils.equals(support, "success")) {
            WebView webView = this.webView;
            WebMessagePort[] createWebMessageChannel = webView.createWebMessageChannel();
            createWebMessageChannel[0].setWebMessageCallback(new PortMessageCallback(this));
            // Port 1 is transferred to the page inside the WebMessage, while port 0 stays on the
            // app side to receive the reply.
            webView.postWebMessage(new WebMessage(this.message, new WebMessagePort[]{createWebMessageChannel[1]}), Uri.EMPTY);
        }
    }
}

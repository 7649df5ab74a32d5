/*
 * Receives the page's reply on the channel opened by WebMessageInjector. Only data passing
 * ViewUtils2.isDataUrl is forwarded to the owner's callback.
 */
package app.http;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

public final class PortMessageCallback extends WebMessagePort.WebMessageCallback {
    public final WebMessageInjector owner;

    public PortMessageCallback(WebMessageInjector webMessageInjector) {
        super();
        this.owner = webMessageInjector;
    }

    @Override // android.webkit.WebMessagePort.WebMessageCallback
    public final void onMessage(WebMessagePort port, WebMessage message) {
        String data = message.getData();
        if (ViewUtils2.isDataUrl(data)) {
            this.owner.callback.onResult(data);
        }
        // The port is closed after the first message, whether or not it was forwarded, so any
        // later replies are never received.
        port.close();
    }
}

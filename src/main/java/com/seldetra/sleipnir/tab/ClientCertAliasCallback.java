/*
 * Receives the alias picked in the system certificate chooser: null cancels the WebView's
 * ClientCertRequest, and any other alias goes to a type 7 BackgroundTask on a shared executor,
 * which answers the request.
 */
package com.seldetra.sleipnir.tab;

import android.security.KeyChainAliasCallback;
import android.webkit.ClientCertRequest;

import app.http.BuildInfo;
import app.http.ExecutorHolder;

public final class ClientCertAliasCallback implements KeyChainAliasCallback
{
    public final ClientCertRequest request;

    public ClientCertAliasCallback(final ClientCertRequest request) {
        this.request = request;
    }

    @Override
    public final void alias(final String alias) {
        if (alias == null) {
            this.request.cancel();
            return;
        }
        final int buildFlag = BuildInfo.sdkVersion;
        ExecutorHolder.executor.execute(new BackgroundTask(this, 7, alias));
    }
}

/*
 * Fetches the private key and certificate chain for one alias from the Android KeyChain and
 * answers the callback's pending client-certificate request with them. If either lookup is
 * interrupted or fails with a KeyChain error, the request is ignored instead.
 */
package com.seldetra.sleipnir.tab;

import android.security.KeyChain;
import android.security.KeyChainException;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import core.AppGlobals;

public class CertFetchTask implements Runnable {
    private final String alias;
    private final ClientCertAliasCallback callback;

    public CertFetchTask(ClientCertAliasCallback callback, String alias) {
        this.callback = callback;
        this.alias = alias;
    }

    @Override
    public void run() {
        PrivateKey key = null;
        X509Certificate[] chain = null;
        // Both lookups share one try, so a failure in the second also drops the already-fetched
        // key and the request is never answered with half the pair.
        try {
            key = KeyChain.getPrivateKey(AppGlobals.context, alias);
            chain = KeyChain.getCertificateChain(AppGlobals.context, alias);
        } catch (InterruptedException | KeyChainException e) {
            callback.request.ignore();
            return;
        }

        // Reached only when neither lookup threw.
        callback.request.proceed(key, chain);
    }
}

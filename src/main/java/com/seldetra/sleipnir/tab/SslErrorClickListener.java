/*
 * Dialog button listener for a WebView SSL error: kind 0 cancels the SslErrorHandler, and any
 * other kind proceeds past the error. The pressed button index is ignored; the kind chosen at
 * construction decides.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorClickListener implements DialogInterface.OnClickListener
{
    public final int kind;
    public final SslErrorHandler handler;

    public SslErrorClickListener(final SslErrorHandler handler, final int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        switch (this.kind) {
            default: {
                this.handler.proceed();
                return;
            }
            case 0: {
                this.handler.cancel();
                return;
            }
        }
    }
}

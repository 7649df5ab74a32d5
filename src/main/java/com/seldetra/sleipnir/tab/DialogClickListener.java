/*
 * Routes a dialog button click by kind. Kind 0 calls saveAndClose(true) on a Tab, kind 1 calls
 * saveAndClose(false), and any other kind cancels an HttpAuthHandler. The target must match its
 * kind, or the cast throws.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object target;

    public DialogClickListener(int kind, Object msg) {
        this.kind = kind;
        this.target = msg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((Tab) target).saveAndClose(true);
                break;
            case 1:
                ((Tab) target).saveAndClose(false);
                break;
            default:
                ((HttpAuthHandler) target).cancel();
            }
    }
}

/*
 * Defers a toast: run() passes the stored mode and flag straight to AppUtils.showToast.
 */
package app.appcache;

import app.http.AppUtils;

public final class FlagRunnable implements Runnable {

    public final int mode;
    public final boolean enabled;

    public FlagRunnable(int s, boolean x) {
        mode = s;
        enabled = x;
    }

    @Override
    public final void run() {
        AppUtils.showToast(mode, enabled);
    }
}

/*
 * Runnable that places its text on the system clipboard through the legacy
 * ClipboardManager.setText. The deprecation warning is suppressed because that method is
 * deprecated.
 */
package app.browser.overlay;

import android.content.ClipboardManager;
import android.content.Context;

import app.http.AppUtils;

public final class ClipboardCopyTask implements Runnable {
	public final String text;
	public final int kind;

	public ClipboardCopyTask(String text, int kind) {
		this.kind = kind;
		this.text = text;
	}

    @Override
    @SuppressWarnings("deprecation")
    public final void run() {
        // Both kinds perform the same copy, so kind does not change the result.
        switch (kind) {
            case 0:
                ((ClipboardManager) AppUtils.appContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
                break;
            default:
                ((ClipboardManager) AppUtils.appContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
                break;
        }
    }
}

/*
 * Runnable that holds two strings. Kind 0 passes them to DalvaTraHolder.dalvaTra.addSite. Any
 * other kind copies them to the clipboard, joined by a newline.
 */
package app.browser.overlay;

import android.content.ClipboardManager;
import android.content.Context;

import app.http.AppUtils;
import app.media.AppController;
import app.dalvatra.DalvaTraHolder;
import app.dalvatra.DalvaTraManager;

public final class CopyTextTask implements Runnable {
	public final String first;
	public final String second;
	public final int kind;

	public CopyTextTask(String str1, String str2, int kind) {
		this.kind = kind;
		this.first = str1;
		this.second = str2;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				AppController settings = DalvaTraManager.ui;
				DalvaTraHolder.dalvaTra.addSite(first, second);
				break;
			default:
				// For example, first "a" and second "b" give the two-line text "a\nb".
				String s = first + "\n" + second;
				((ClipboardManager) AppUtils.appContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(s);
				break;
		}
	}
}

/*
 * Deferred work on a FeedPanel, chosen by kind. Kind 0 asks the current activity for
 * READ_EXTERNAL_STORAGE, with a PermissionResultHandler bound to the panel. Kind 1 hides the panel
 * if it is visible. Any other kind restarts the panel's hide timer.
 */
package app.browser.overlay;

import android.Manifest;

import app.appcache.PermissionResultHandler;
import app.http.ViewUtils2;

public final class DeferredAction implements Runnable {
	public final int kind;
	public final FeedPanel owner;

	public DeferredAction(FeedPanel owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				FeedPanel owner = this.owner;
				owner.getClass();
				FeedPanel.appHolder.currentActivity().requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionResultHandler(1, owner));
				break;
			}
			case 1: {
				FeedPanel panel = this.owner;
				if (panel.isVisible()) {
					panel.setVisible(false);
				}
				break;
			}
			default: {
				FeedPanel p = this.owner;
				// The timer is left alone while the panel is dismissing. Otherwise the pending
				// hideTask is removed and posted again, so the 2500 ms delay counts from now.
				if (!p.dismissing) {
					ViewUtils2.removeCallbacks(p.hideTask);
					ViewUtils2.postDelayed(p.hideTask, 2500L);
				}
				break;
			}
		}
	}
}

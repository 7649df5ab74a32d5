/*
 * Edge-swipe state for a contents frame: two flags, its OverlayLayer, and padding bounds of 18 and
 * 24 dp computed once at class load.
 */
package app.browser.overlay;

import app.http.AppUtils;

public final class OverlayState {
	public static final int minPadding = AppUtils.dpToPx(18);
	public static final int maxPadding = AppUtils.dpToPx(24);

	public final OverlayLayer host;
	public boolean pendingFlag = false;

	public boolean visibleFlag = false;

	public OverlayState(OverlayLayer host) {
		this.host = host;
	}
}

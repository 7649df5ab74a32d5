/*
 * Swipe-gesture state for a contents frame. It holds the current icon view, tab group, offset,
 * frame width, state and start index, along with size constants computed once at class load.
 * hideSpinner tears the gesture overlay down: it removes the controller's overlayView, cancels
 * hideTask (task 18) and clears the icon and group.
 */
package app.browser.overlay;

import android.view.View;

import app.adblock.BackgroundTask;
import app.http.AppUtils;
import app.http.Offset;
import app.http.ViewUtils2;
import app.media.AppController;

import com.seldetra.sleipnir.tab.TabGroup;

public final class ToolbarState {
	public static final int smallMargin;
	public static final int largeSize;
	public static final int halfLargeSize;

	static {
		AppController controller = AppController.INSTANCE;
		smallMargin = AppUtils.dpToPx(24);
		largeSize = AppUtils.getDimenPx(2131165995);
		// Half the dimension, rounded down by integer division. For example, 45 px gives 22.
		halfLargeSize = largeSize / 2;
	}

	public final OverlayLayer host;
	public final BackgroundTask hideTask = new BackgroundTask(18, this);

	public int frameWidth;
	public int state;
	public int startIndex;
	public View iconView;
	public TabGroup tabView;
	public boolean shown = false;
	public Offset tabInfo;

	public ToolbarState(OverlayLayer host) {
		this.host = host;
	}

	public final void hideSpinner() {
		// Returns at once when iconView is null, even if overlayView is still set.
		if (iconView == null) {
			return;
		}
		MainOverlayController owner = host.host;
		View overlay = owner.overlayView;
		if (overlay != null) {
			// The overlay lives on the controller, so it is removed from the controller's
			// container and the shared field is cleared.
			owner.container.removeView(overlay);
			owner.overlayView = null;
		}
		ViewUtils2.removeCallbacks(hideTask);
		iconView = null;
		tabView = null;
	}
}

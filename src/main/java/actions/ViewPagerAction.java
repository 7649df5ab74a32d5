package actions;

import app.browser.overlay.MainOverlayController;
import app.media.BaseActivity;

import com.seldetra.sleipnir.main.MainActivity;

/**
 * Actions on the main screen's views that the tab code starts.
 */
public enum ViewPagerAction {
    /** Scrolls the tab bar so that the active tab is in its middle. */
    SCROLL_TAB_BAR_CENTERING_ACTIVE;

    /** Does nothing without the main activity or its overlay. */
    public final void activate() {
        MainActivity main = BaseActivity.appState.mainActivity;
        MainOverlayController overlay = main == null ? null : main.uiController;
        if (overlay != null) {
            overlay.spinnerHolder.scrollToSelected(true);
        }
    }
}

/*
 * A Runnable whose mode picks one of two behaviours: mode 0 stores value in exitCounter, and any
 * other mode refreshes the main activity's window state, reapplies keep-screen-on and may reapply
 * an orientation.
 */
package app.main.listeners;

import app.actionable.ScreenSettings;
import app.media.Constants;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.WebTab;

/**
 * The constructor takes value before mode. Mode 0 stores value as exitCounter; any other mode treats
 * value as a screen orientation.
 */
public final class DelayedAction
        implements Runnable {

    public final int mode;

    public final int value;

    public DelayedAction(final int value, final int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            Constants.defaultInstance.exitCounter.setValue(value);
            break;
        default:
            final MainActivity mainActivity;
            (mainActivity = WebTab.app.mainActivity).refreshWindowState();
            // Keep-screen-on is turned on only while customViewCallback is set.
            ScreenSettings.applyKeepScreenOn(mainActivity, mainActivity.customViewCallback != null);
            final int screenOrientation;
            // Only 6 and 7 reach applyOrientation; any other value leaves the orientation as it
            // is.
            if ((screenOrientation = value) == 6 || screenOrientation == 7) {
                ScreenSettings.applyOrientation(mainActivity, screenOrientation);
            }
            break;
        }
    }

}

/*
 * FULLSCREEN flips the main activity's fullscreen flag, copies the new value into
 * fullscreenRequested and asks the activity to refresh its window state.
 */
package app.actionable;

import app.json.Dict;
import app.main.listeners.OverlayHolder;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;

/**
 * Turns full screen on or off, as the menu item does; the icon shows the state.
 */
public final class FullscreenActionType extends ActionableType {
    public FullscreenActionType() {
        super("FULLSCREEN", -1, ActionableGroup.SCREEN, R.string.menu_fullscreen, R.drawable.ic_action_fullscreen);
    }

    @Override
    public final boolean isStateful() {
        return true;
    }

    @Override
    public final int getIconResId(Dict settings) {
        MainActivity activity = DEFAULT_TYPE.mainActivity;
        return activity != null && activity.fullscreen ? R.drawable.ic_action_fullscreen_exit : R.drawable.ic_action_fullscreen;
    }

    @Override
    public final void perform(Dict settings, OverlayHolder holder) {
        MainActivity activity = DEFAULT_TYPE.mainActivity;
        // Without a main activity perform does nothing and the icon shows the enter variant.
        if (activity == null) {
            return;
        }
        activity.fullscreen = !activity.fullscreen;
        activity.fullscreenRequested = activity.fullscreen;
        activity.refreshWindowState();
    }
}

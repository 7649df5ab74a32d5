/*
 * Click handler that opens SettingsActivity on the custom button grid pane, passing the panel
 * settings as JSON and the left flag, and then removes the overlay through the given holder.
 */
package app.actionable;

import android.content.Intent;
import android.view.View;

import com.seldetra.sleipnir.settings.SettingsActivity;

import app.json.Dict;
import app.main.listeners.OverlayHolder;
import app.media.AppController;
import app.sync.SyncPassResult;

public final class SettingsLaunchListener implements View.OnClickListener
{
    public final Dict settings;
    public final boolean left;
    public final OverlayHolder listener;

    public SettingsLaunchListener(final Dict settings, final boolean left, final OverlayHolder listener)
    {
        this.settings = settings;
        this.left = left;
        this.listener = listener;
    }

    @Override
    public void onClick(final View v)
    {
        final AppController type = ActionableType.DEFAULT_TYPE;
        // The current activity serves as the intent's context and also starts it; the overlay is
        // removed only after startActivity returns.
        final Intent intent = new Intent(type.currentActivity(), SettingsActivity.class);
        intent.putExtra("KEY_PANE", SyncPassResult.CUSTOM_BUTTON_GRID);
        intent.putExtra("PANEL_JSON", this.settings.toString());
        intent.putExtra("LEFT", this.left);
        type.currentActivity().startActivity(intent);
        listener.removeOverlay();
    }
}

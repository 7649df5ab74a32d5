package app.sync;

import android.view.View;

import com.seldetra.sleipnir.settings.TabHomeDialogPreference;
import com.seldetra.sleipnir.tab.TabManager;

/**
 * Buttons of the tab home dialog: kind 0 empties the URL field, kind 1 puts the address of the
 * active tab in it.
 */
public final class TabHomeClickListener implements View.OnClickListener {
    public final TabHomeDialogPreference preference;
    public final int kind;

    public TabHomeClickListener(TabHomeDialogPreference preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                preference.homeUrlInput.setText("");
                break;
            }
            default: {
                preference.homeUrlInput.setText(TabManager.instance.getActiveTab().model.url);
                break;
            }
        }
    }
}

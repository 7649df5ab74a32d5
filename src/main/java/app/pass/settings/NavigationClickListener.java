/*
 * Runs one navigation action chosen by the integer given at construction. 0 and 1 open the
 * edit-account and new-account activities, 2 shows a licence dialog, 3 opens the USUAL_SITES
 * settings pane, 4 opens a blank tab and 5 launches the bookmark and history screen. Any other
 * value, including a negative one, falls through to the TOPICS settings pane.
 */
package app.pass.settings;

import app.main.listeners.LicenseDialog;
import app.media.SimpleFragment;
import app.sync.SyncPassResult;

import android.view.View;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;
import com.seldetra.sleipnir.pass.PassEditAccountActivity;
import com.seldetra.sleipnir.pass.PassNewAccountActivity;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.tab.TabManager;

public final class NavigationClickListener implements View.OnClickListener {
    /**
     * Fixed for the listener's lifetime; PassLoginFragment passes 1 and PassSettingsFragment
     * passes 0.
     */
    public final int mode;

    /**
     * @param idx 動作モード
     */
    public NavigationClickListener(final int idx) {
        mode = idx;
    }

    @Override
    public final void onClick(final View v) {
        switch (mode) {
            case 0: {
                SimpleFragment.appState.startActivityOf(PassEditAccountActivity.class);
                break;
            }
            case 1: {
                SimpleFragment.appState.startActivityOf(PassNewAccountActivity.class);
                break;
            }
            case 2: {
                LicenseDialog.showLicenseDialog(R.string.licences);
                break;
            }
            case 3: {
                SettingsActivity.startWithPane(SyncPassResult.USUAL_SITES);
                break;
            }
            case 4: {
                // Opens an empty URL in the current tab, or a new one.
                TabManager.instance.openUrlInCurrentOrNewTab("");
                break;
            }
            case 5: {
                BookmarkHistoryActivity.launch();
                break;
            }
            // Reached for every mode outside 0 to 5.
            default:
                SettingsActivity.startWithPane(SyncPassResult.TOPICS);
        }
    }
}

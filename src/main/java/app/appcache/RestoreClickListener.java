/*
 * Handles a click on the restore entry. On Android Q and later it first shows a confirm dialog
 * whose OK leads to directory picking, after which DirectoryPickedCallback opens the restore
 * screen for the picked tree. Older releases open RestoreSettingsFragment at once.
 */
package app.appcache;

import androidx.preference.Preference;

import app.http.FileUtils;
import androidx.preference.Preference.OnPreferenceClickListener;

import com.seldetra.sleipnir.settings.SettingsActivity;

// RESTORE_BACKUP(preference)에 대한 Click 이벤트 처리.
public final class RestoreClickListener implements OnPreferenceClickListener {
    public final BackupPreferenceFragment fragment;

    public RestoreClickListener(BackupPreferenceFragment backupPreferenceFragment) {
        super();
        this.fragment = backupPreferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if(FileUtils.isAtLeastQ()) {
            BackupManager.showConfirmDialog(2131821282, 2131820911, new DirectoryPickedCallback(this));
        }
        else {
            // No arguments are set here, so the fragment gets no tree Uri.
            androidx.fragment.app.Fragment fragment = new RestoreSettingsFragment();
            SettingsActivity settingsActivity = (SettingsActivity)this.fragment.getActivity();
            settingsActivity.showFragment(fragment);
        }

        return true;
    }
}

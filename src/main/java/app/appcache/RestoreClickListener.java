package app.appcache;

import androidx.preference.Preference;

import app.http.FileUtils;
import app.listener.PreferenceClickListener;

import com.seldetra.sleipnir.settings.SettingsActivity;

// RESTORE_BACKUP(preference)에 대한 Click 이벤트 처리.
public final class RestoreClickListener implements PreferenceClickListener {
    public final BackupPreferenceFragment fragment;

    public RestoreClickListener(BackupPreferenceFragment backupPreferenceFragment) {
        super();
        this.fragment = backupPreferenceFragment;
    }

    @Override
    public final boolean j(Preference preference) {
        // Under scoped storage, restoring first needs a document tree picked by the user.
        // Otherwise the restore screen opens with no tree Uri argument.
        if(FileUtils.isScopedStorage()) {
            BackupManager.showConfirmDialog(2131821282, 2131820911, new DirectoryPickedCallback(this));
        }
        else {
            androidx.fragment.app.r_2 fragment = new RestoreSettingsFragment();
            SettingsActivity settingsActivity = (SettingsActivity)this.fragment.h();
            settingsActivity.showFragment(fragment);
        }

        return true;
    }
}

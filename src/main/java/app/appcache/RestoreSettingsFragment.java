package app.appcache;

import android.net.Uri;
import android.os.Bundle;

import app.http.FileUtils;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

public class RestoreSettingsFragment extends SettingsActivity.PreferenceSettingsFragment {
    @Override
    public final void s(Bundle savedInstanceState) {
        super.s(savedInstanceState);

        Uri backupDir = null;

        // The tree URI is read only where tree URIs are supported; otherwise backupDir stays null.
        if (FileUtils.supportsTreeUri()) {
            Bundle args = this.g_2;
            if (args != null) {
                backupDir = args.getParcelable("KEY_PARAM_TREE_URI");
            }
        }

        Y(R.xml.restore_settings);

        // Every category receives the same backupDir, null included, and binds to the preference
        // with its matching key.
        BackupManager bm = BackupManagerHolder.INSTANCE;
        bm.getCategory(BackupType.SETTINGS).bindRestorePreference(Z("RESTORE_SETTINGS"), (SettingsActivity) h(), backupDir);
        bm.getCategory(BackupType.BOOKMARKS).bindRestorePreference(Z("RESTORE_BOOKMARKS"), (SettingsActivity) h(), backupDir);
        bm.getCategory(BackupType.TABS).bindRestorePreference(Z("RESTORE_TABS"), (SettingsActivity) h(), backupDir);
        bm.getCategory(BackupType.EXTENSIONS).bindRestorePreference(Z("RESTORE_EXTENSIONS"), (SettingsActivity) h(), backupDir);
        bm.getCategory(BackupType.AUTOFILL).bindRestorePreference(Z("RESTORE_AUTOFILL"), (SettingsActivity) h(), backupDir);
    }

    @Override
    public final int getTitleResId() {
        return R.string.BACKUP_RESTORE_SETTINGS_TITLE;
    }
}

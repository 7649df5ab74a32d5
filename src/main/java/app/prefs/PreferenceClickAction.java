package app.prefs;

import androidx.preference.Preference;

import app.appcache.AppHolder;
import app.appcache.BackupManager;
import app.appcache.ResultCallback;
import app.http.FileUtils;

import com.seldetra.sleipnir.R;

/**
 * CREATE_BACKUP: under scoped storage the user first confirms and picks the folder to write to;
 * otherwise the backup goes to the app's backup folder. Either way the categories are chosen next.
 */
public final class PreferenceClickAction implements Preference.OnPreferenceClickListener {

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        BackupManager manager = AppHolder.instance;
        manager.ensureInitialized();
        if (FileUtils.isAtLeastQ()) {
            BackupManager.showConfirmDialog(R.string.backup_create_title, R.string.backup_create_message, new ResultCallback(0, manager));
        } else {
            manager.showCategoryPicker(null);
        }
        return true;
    }
}

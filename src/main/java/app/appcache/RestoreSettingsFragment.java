/*
 * Builds the restore screen by loading the restore XML and binding five preference keys to the
 * matching categories of the shared AppHolder instance: settings, bookmarks, tabs, extensions and
 * autofill. Each binding receives the hosting SettingsActivity and an optional tree URI.
 */
package app.appcache;

import android.net.Uri;
import android.os.Bundle;

import app.http.FileUtils;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

public class RestoreSettingsFragment extends SettingsActivity.PreferenceSettingsFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri backupDir = null;

        // The tree URI is read only on Android Q or later. Below that, or when there are no
        // arguments, backupDir stays null and null is passed to every binding.
        if (FileUtils.isAtLeastQ()) {
            Bundle args = this.getArguments();
            if (args != null) {
                backupDir = args.getParcelable("KEY_PARAM_TREE_URI");
            }
        }

        addPreferencesFromResource(R.xml.restore_settings);

        BackupManager bm = AppHolder.instance;
        bm.getCategory(SidebarPanel.SETTINGS).bindPreference(findPreference("RESTORE_SETTINGS"), (SettingsActivity) getActivity(), backupDir);
        bm.getCategory(SidebarPanel.BOOKMARKS).bindPreference(findPreference("RESTORE_BOOKMARKS"), (SettingsActivity) getActivity(), backupDir);
        bm.getCategory(SidebarPanel.TABS).bindPreference(findPreference("RESTORE_TABS"), (SettingsActivity) getActivity(), backupDir);
        bm.getCategory(SidebarPanel.EXTENSIONS).bindPreference(findPreference("RESTORE_EXTENSIONS"), (SettingsActivity) getActivity(), backupDir);
        bm.getCategory(SidebarPanel.AUTOFILL).bindPreference(findPreference("RESTORE_AUTOFILL"), (SettingsActivity) getActivity(), backupDir);
    }

    @Override
    public final int getTitleResId() {
        return R.string.BACKUP_RESTORE_SETTINGS_TITLE;
    }
}

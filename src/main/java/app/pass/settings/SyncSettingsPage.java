package app.pass.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

/**
 * 自動同期の対象設定画面への項目を含む設定画面。
 */
public class SyncSettingsPage extends SettingsActivity.PreferenceSettingsFragment {
    @Override
    public final int getTitleResId() { return R.string.settings_sync_title; }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sync_prefs);

        // The key must name a preference in sync_prefs, and it is looked up only after addPreferencesFromResource.
        final Preference syncSettings = findPreference("PASS_AUTO_SYNC_SETTINGS");
        syncSettings.setOnPreferenceClickListener(new AutoSyncPreferenceListener(this));
    }
}

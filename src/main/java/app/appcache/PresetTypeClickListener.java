/*
 * Opens PresetSettingsFragment for one backup category; BackupCategory.bindPreference attaches
 * this listener when several backup entries exist.
 */
package app.appcache;

import android.os.Bundle;

import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;

import com.seldetra.sleipnir.settings.SettingsActivity;

public final class PresetTypeClickListener implements OnPreferenceClickListener {
    public final BackupCategory category;
    public final SettingsActivity activity;

    public PresetTypeClickListener(BackupCategory category, SettingsActivity settingsActivity) {
        super();
        this.category = category;
        this.activity = settingsActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Bundle argsBundle = new Bundle();
        // SidebarPanel is an enum used as an EnumMap key, so it goes into the Bundle as a
        // Serializable under preset_type.
        argsBundle.putSerializable("preset_type", this.category.type);

        androidx.fragment.app.Fragment fragment = new PresetSettingsFragment();
        fragment.setArguments(argsBundle);
        this.activity.showFragment(fragment);
        // Returning true marks the click as handled.
        return true;
    }
}

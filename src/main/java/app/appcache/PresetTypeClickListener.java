package app.appcache;

import android.os.Bundle;

import androidx.preference.Preference;

import app.listener.PreferenceClickListener;

import com.seldetra.sleipnir.settings.SettingsActivity;

/**
 * Used when a category has several entries. It opens the preset screen for that category type.
 */
public final class PresetTypeClickListener implements PreferenceClickListener {
    public final BackupCategory category;
    public final SettingsActivity activity;

    public PresetTypeClickListener(BackupCategory category, SettingsActivity settingsActivity) {
        super();
        this.category = category;
        this.activity = settingsActivity;
    }

    @Override
    public final boolean j(Preference preference) {
        Bundle argsBundle = new Bundle();
        // SidebarPanel is an enum, so it can be stored as a Serializable.
        argsBundle.putSerializable("preset_type", this.category.type);

        androidx.fragment.app.r_2 fragment = new PresetSettingsFragment();
        fragment.S(argsBundle);
        this.activity.showFragment(fragment);
        return true;
    }
}

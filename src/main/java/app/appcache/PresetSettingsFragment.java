package app.appcache;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.adblock.PreferenceClickHandler;
import app.http.AppUtils;
import app.resources.ResourceLoader;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.ArrayList;

public class PresetSettingsFragment extends SettingsActivity.PreferenceSettingsFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        BackupType type = null;
        // Any failure while reading the argument is treated the same as a missing type.
        try {
            type = (BackupType) args.getSerializable("preset_type");
        } catch (Exception e) {
            // ignore
        }
        if (type == null) {
            return;
        }

        // Without a readable preset type the method returns before inflating, so the screen stays
        // empty.
        addPreferencesFromResource(R.xml.preset_settings);
        PreferenceGroup prefs = getPreferenceScreen();
        ArrayList<PresetItem> items = (ArrayList<PresetItem>) PresetItem.listFor(BackupManagerHolder.INSTANCE.getCategory(type), null);
        // Each preset item is looked up by its name in the inflated XML.
        for (PresetItem item: items) {
            Preference pref = prefs.findPreference(item.name);
            pref.setEnabled(true);
            pref.setSummary(AppUtils.appContext.getString(R.string.msg_restore, item.label));
            int iconResId = item.iconResId;
            Drawable icon = ResourceLoader.getDrawable(pref.getContext(), iconResId);
            pref.setIcon(icon);
            pref.setOnPreferenceClickListener(new PreferenceClickHandler(3, item));
        }
        // Iterates from the end so each removal doesn't shift the indexes still to visit.
        int count = prefs.getPreferenceCount();
        for (int i = count - 1; i >= 0; i--) {
            Preference e = prefs.getPreference(i);
            if (e.isEnabled()) {
                continue;
            }
            prefs.removePreference(e);
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.BACKUP_PRESET_SETTINGS_TITLE;
    }
}

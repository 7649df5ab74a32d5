/*
 * Builds a settings screen that lists the restorable backup entries for one panel type, passed in
 * the arguments under "preset_type". It loads the preset XML and collects that type's entries. For
 * each entry it enables the preference keyed by the entry's appType, sets its summary and icon,
 * and attaches a click listener for that single entry. It then removes every preference that is
 * still disabled.
 */
package app.appcache;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.http.AppUtils;
import androidx.appcompat.content.res.AppCompatResources;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;

public class PresetSettingsFragment extends SettingsActivity.PreferenceSettingsFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        SidebarPanel type = null;
        try {
            type = (SidebarPanel) args.getSerializable("preset_type");
        } catch (Exception e) {
            // ignore
        }
        // A missing argument, a value that is not a SidebarPanel, or a null Bundle (caught by the
        // broad catch) returns before any XML is loaded, leaving the screen empty.
        if (type == null) {
            return;
        }

        addPreferencesFromResource(R.xml.preset_settings);
        PreferenceGroup prefs = getPreferenceScreen();
        ArrayList<AppCacheEntry> items = (ArrayList<AppCacheEntry>) AppCacheEntry.collectEntries(AppHolder.instance.getCategory(type), null);
        for (AppCacheEntry item: items) {
            Preference pref = prefs.findPreference(item.appType);
            pref.setEnabled(true);
            pref.setSummary(AppUtils.appContext.getString(R.string.msg_restore, item.dateText));
            int iconResId = item.iconResId;
            Drawable icon = AppCompatResources.getDrawable(pref.getContext(), iconResId);
            pref.setIcon(icon);
            pref.setOnPreferenceClickListener(new EntryClickListener(new ArrayList<>(Collections.singletonList(item))));
        }
        int count = prefs.getPreferenceCount();
        // Walks from the last index down so each removal leaves the indices still to visit
        // unchanged; e.g. with 3 preferences, removing index 2 keeps 0 and 1 in place.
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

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
    public final void s(Bundle savedInstanceState) {
        super.s(savedInstanceState);

        Bundle args = g_2;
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
        Y(R.xml.preset_settings);
        PreferenceGroup prefs = V_3.g;
        ArrayList<PresetItem> items = (ArrayList<PresetItem>) PresetItem.listFor(BackupManagerHolder.INSTANCE.getCategory(type), null);
        // Each preset item is looked up by its name in the inflated XML.
        for (PresetItem item: items) {
            Preference pref = prefs.B(item.name);
            pref.u(true);
            pref.w(AppUtils.appContext.getString(R.string.msg_restore, item.label));
            int iconResId = item.iconResId;
            Drawable icon = ResourceLoader.getDrawable(pref.a, iconResId);
            // The extra steps run only when the drawable differs; the resource id below is stored
            // either way.
            if (pref.k != icon) {
                pref.k = icon;
                pref.j = 0;
                pref.h();
            }
            pref.j = iconResId;
            pref.f = new PreferenceClickHandler(3, item);
        }
        // Iterates from the end so each removal doesn't shift the indexes still to visit.
        int count = prefs.P.size();
        for (int i = count - 1; i >= 0; i--) {
            Preference e = prefs.C(i);
            if (e.g()) {
                continue;
            }
            prefs.E(e);
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.BACKUP_PRESET_SETTINGS_TITLE;
    }
}

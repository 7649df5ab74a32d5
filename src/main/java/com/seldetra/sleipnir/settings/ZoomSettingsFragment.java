/*
 * Page-zoom settings page. It loads zoom_settings, then removes or wires the DEFAULT_ZOOM list
 * depending on the platform, attaches a change listener to LOAD_WITH_OVERVIEW, and sets the
 * force-zoom switch from the stored value. Its title is handled by PreferenceSettingsFragment's
 * onStart and onStop.
 */
package com.seldetra.sleipnir.settings;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.seldetra.sleipnir.R;

import app.appcache.SettingApplier;
import app.http.FileUtils;
import app.media.Constants;
import app.prefs.PreferenceHelper;
import app.util.IndexedChangeListener;

public class ZoomSettingsFragment extends SettingsActivity.PreferenceSettingsFragment {
    @Override
    public final int getTitleResId() {
        return R.string.page_zoom;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.zoom_settings);

        ListPreference zoomListener;

        zoomListener = (ListPreference)findPreference("DEFAULT_ZOOM");
        // The list is removed when FileUtils.isAtLeastKitKat() is true. Only platforms where that
        // check is false keep and wire it.
        if (FileUtils.isAtLeastKitKat()) {
            PreferenceHelper.remove(zoomListener);
        } else {
            SettingApplier applier = new SettingApplier(6);
            // The summary is set once here from the current entry. Later changes go through the
            // change listener.
            zoomListener.setSummary(zoomListener.getEntry());
            zoomListener.setOnPreferenceChangeListener(new IndexedChangeListener(zoomListener, applier, 22, false));
        }

        findPreference("LOAD_WITH_OVERVIEW").setOnPreferenceChangeListener(new IndexedChangeListener(19));

        SwitchPreferenceCompat forceZoomListener = (SwitchPreferenceCompat)findPreference("FORFCE_ENABLE_ZOOM");
        // The switch is set from Constants.defaultInstance.forceZoom every time the page is
        // created.
        forceZoomListener.setChecked(Constants.defaultInstance.forceZoom.getValue());
    }
}

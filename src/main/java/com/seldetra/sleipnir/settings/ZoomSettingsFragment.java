package com.seldetra.sleipnir.settings;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.seldetra.sleipnir.R;

import app.adblock.MultiKindHolder;
import app.appcache.SettingApplier;
import app.http.FileUtils;
import app.media.Constants;
import app.prefs.PreferenceHelper;
import app.util.IndexedChangeListener;

/**
 * Zoom page. The default zoom entry is removed on legacy devices; elsewhere it gets a summary and
 * a change listener.
 */
public class ZoomSettingsFragment extends SettingsActivity.PreferenceSettingsFragment {
    @Override
    public final int getTitleResId() {
        return R.string.page_zoom;
    }


    @Override
    public final void s(Bundle savedInstanceState) {
        super.s(savedInstanceState);

        Y(R.xml.zoom_settings);

        ListPreference zoomListener;

        zoomListener = (ListPreference)Z("DEFAULT_ZOOM");
        if (FileUtils.isLegacyDevice()) {
            PreferenceHelper.remove(zoomListener);
        } else {
            SettingApplier applier = new SettingApplier(6);
            zoomListener.w(zoomListener.C());
            zoomListener.e = new MultiKindHolder(zoomListener, applier, 22, false);
        }

        Z("LOAD_WITH_OVERVIEW").e = new IndexedChangeListener(19);

        // This key must stay spelled exactly as in R.xml.zoom_settings. The switch is set from the
        // stored force-zoom value.
        SwitchPreferenceCompat forceZoomListener = (SwitchPreferenceCompat)Z("FORFCE_ENABLE_ZOOM");
        forceZoomListener.B(Constants.defaultInstance.forceEnableZoom.getValue());
    }
}

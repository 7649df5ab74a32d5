/*
 * On click, starts EulaActivity from the settings fragment as read-only, at page index 1.
 */
package com.seldetra.sleipnir.settings;

import android.content.Intent;

import androidx.preference.Preference;

import com.seldetra.sleipnir.main.EulaActivity;

public final class OpenEulaPageOneClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenEulaPageOneClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.fragment.getActivity(), EulaActivity.class);
        // The extra keys are plain strings and must match the keys EulaActivity reads. Index 1
        // asks for the second page, while OpenEulaPageZeroClickListener passes 0 with the same
        // keys.
        intent.putExtra("KEY_EXTRA_IS_READONLY", true);
        intent.putExtra("KEY_EXTRA_PAGE_INDEX", 1);
        this.fragment.startActivity(intent);
        return true;
    }
}

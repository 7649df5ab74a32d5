/*
 * Shows the ad-block settings from pref_ad_block and puts the shared filter's blockCount in the
 * AD_BLOCK_COUNT summary. It also gives RESET_STATISTICS a PreferenceAction that holds the filter
 * and that count preference.
 */
package app.adblock;

import android.os.Bundle;

import androidx.preference.Preference;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

public class AdBlockSettingsFragment extends SettingsActivity.PreferenceSettingsFragment {

    @Override
    public final int getTitleResId() {
        return R.string.preference_ad_block;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_ad_block);

        final AdBlockFilter filter = FilterHolder.instance;
        final Preference block_count = findPreference("AD_BLOCK_COUNT");
        final Preference reset = findPreference("RESET_STATISTICS");
        // The summary is set once, from the count as it stands when the screen is created.
        block_count.setSummary(String.valueOf(filter.blockCount));
        reset.setOnPreferenceClickListener(new PreferenceAction(filter, 0, block_count));
    }
}

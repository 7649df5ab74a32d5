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
    public final void s(Bundle savedInstanceState) {
        super.s(savedInstanceState);
        Y(R.xml.pref_ad_block);

        // The summary shows the in-memory count. The stored count only catches up when the pause
        // task in AdBlockFilter writes it.
        final AdBlockFilter filter = FilterHolder.instance;
        final Preference block_count = Z("AD_BLOCK_COUNT");
        final Preference reset = Z("RESET_STATISTICS");
        block_count.w(String.valueOf(filter.blockCount));
        // Reset action 0 gets both the filter and the count preference.
        reset.f = new PreferenceAction(filter, 0, block_count);
    }
}

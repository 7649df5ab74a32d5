package app.adblock;

import androidx.preference.Preference;

import app.media.Constants;

/**
 * Kind 0: "reset statistics" on the ad-block page sets the block count to 0, stores it and shows
 * it on the count preference.
 */
public final class PreferenceAction implements Preference.OnPreferenceClickListener {
    public final AdBlockFilter filter;
    public final int kind;
    public final Preference countPref;

    public PreferenceAction(AdBlockFilter filter, int kind, Preference countPref) {
        this.filter = filter;
        this.kind = kind;
        this.countPref = countPref;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        filter.blockCount = 0L;
        Constants.defaultInstance.blockedCountPref.setValue(0L);
        countPref.setSummary(String.valueOf(filter.blockCount));
        return true;
    }
}

/*
 * Click handler for a backup preference with exactly one entry: it runs confirmDelete on that
 * entry.
 */
package app.appcache;

import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;

import java.util.ArrayList;

/**
 * Holds the AppCacheEntry items for a preference click.
 */
public final class EntryClickListener implements OnPreferenceClickListener {
    public final ArrayList entries;

    public EntryClickListener(ArrayList entries) {
        this.entries = entries;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((AppCacheEntry)this.entries.get(0)).confirmDelete();
        return true;
    }
}

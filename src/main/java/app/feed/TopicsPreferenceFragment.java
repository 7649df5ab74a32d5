package app.feed;

import android.os.Bundle;

import app.util.IndexedChangeListener;

import com.seldetra.sleipnir.settings.SettingsActivity;

public class TopicsPreferenceFragment extends SettingsActivity.PreferenceSettingsFragment {

    @Override
    public final int getTitleResId() {
        return 2131820833;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(2132017169);
        // The maximum-entries preference gets an IndexedChangeListener built with 18. The edit entry
        // opens the draggable list through TopicsEditClickListener.
        findPreference("TOPICS_MAX_ENTRIES").setOnPreferenceChangeListener(new IndexedChangeListener(18));
        findPreference("TOPICS_EDIT_SOURCES").setOnPreferenceClickListener(new TopicsEditClickListener(this));
    }
}

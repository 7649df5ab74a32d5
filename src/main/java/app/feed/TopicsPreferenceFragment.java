package app.feed;

import android.os.Bundle;

import app.listeners.IntegerProvider;

import com.seldetra.sleipnir.settings.SettingsActivity;

public class TopicsPreferenceFragment extends SettingsActivity.PreferenceSettingsFragment {

    @Override
    public final int getPreferenceTitleRes() {
        return 2131820833;
    }

    @Override
    public final void s(Bundle bundle) {
        super.s(bundle);
        Y(2132017169);
        // The maximum-entries preference gets an IntegerProvider built with 18. The edit entry
        // opens the draggable list through TopicsEditClickListener.
        Z("TOPICS_MAX_ENTRIES").e = new IntegerProvider(18);
        Z("TOPICS_EDIT_SOURCES").f = new TopicsEditClickListener(this);
    }
}

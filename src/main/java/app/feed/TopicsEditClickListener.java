package app.feed;

import androidx.preference.Preference;

import com.seldetra.sleipnir.settings.SettingsActivity;

import e0.h_2;

public final class TopicsEditClickListener implements h_2 {

    public final TopicsPreferenceFragment fragment;

    public TopicsEditClickListener(TopicsPreferenceFragment topicsPreferenceFragment) {
        this.fragment = topicsPreferenceFragment;
    }

    @Override
    public final boolean j(Preference preference) {
        TopicsPreferenceFragment topicsPreferenceFragment = this.fragment;
        ((SettingsActivity) topicsPreferenceFragment.h()).showFragment(new DraggableListFragment());
        return true;
    }
}

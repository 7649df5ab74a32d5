/*
 * Preference click handler: it asks the fragment's SettingsActivity to show a new
 * DraggableListFragment and returns true so the click counts as handled.
 */
package app.feed;

import androidx.preference.Preference;

import com.seldetra.sleipnir.settings.SettingsActivity;


public final class TopicsEditClickListener implements Preference.OnPreferenceClickListener {

    public final TopicsPreferenceFragment fragment;

    public TopicsEditClickListener(TopicsPreferenceFragment topicsPreferenceFragment) {
        this.fragment = topicsPreferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        TopicsPreferenceFragment topicsPreferenceFragment = this.fragment;
        ((SettingsActivity) topicsPreferenceFragment.getActivity()).showFragment(new DraggableListFragment());
        return true;
    }
}

package app.events;

import android.content.SharedPreferences;

import app.media.Constants;

import java.util.HashSet;

/**
 * Tells the app's views that the settings changed: notifyChanged marks a change, and the listeners
 * run once at the next flushPending (when the activity comes back to the foreground).
 */
public final class EventBus implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final EventBus instance = new EventBus();

    public final HashSet<Runnable> listeners = new HashSet<>();
    public boolean pending;

    private EventBus() {
        // a setting written anywhere (a settings page, a button's action) counts as a change
        Constants.defaultInstance.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        notifyChanged();
    }

    public final void notifyChanged() {
        pending = true;
    }

    public final void flushPending() {
        if (pending) {
            pending = false;
            for (Runnable runnable : listeners) {
                runnable.run();
            }
        }
    }
}

package app.events;

import java.util.HashSet;

/**
 * Tells the app's views that the settings changed: notifyChanged marks a change, and the listeners
 * run once at the next flushPending (when the activity comes back to the foreground).
 */
public final class EventBus {
    public static final EventBus instance = new EventBus();

    public final HashSet<Runnable> listeners = new HashSet<>();
    public boolean pending;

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

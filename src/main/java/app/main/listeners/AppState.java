/*
 * Holds the one pageCache ValueHolder that the exit, cleanup and cookie-callback code share.
 */
package app.main.listeners;

import app.core.ValueHolder;

public abstract class AppState {

    public static final ValueHolder pageCache;

    static {
        pageCache = new ValueHolder();
    }

}

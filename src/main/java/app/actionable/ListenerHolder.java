/*
 * Holds a list of registered callbacks and one overlay holder; loading the class also loads
 * AppController, because the static block reads its instance.
 */
package app.actionable;

import java.util.ArrayList;

import app.main.listeners.OverlayHolder;
import app.media.AppController;

public final class ListenerHolder
{
    public static final int DEFAULT_ID;

    public final ArrayList listeners = new ArrayList();

    public OverlayHolder listener;

    static
    {
        DEFAULT_ID = 0;
        // reading the field makes sure AppController is initialized
        final AppController controller = AppController.INSTANCE;
    }

    public ListenerHolder()
    {
    }
}

/*
 * Holds the one process-wide ListenerHolder that PanelBase.register adds callbacks to.
 */
package app.actionable;

public abstract class GlobalState
{
    public static final ListenerHolder state = new ListenerHolder();
}

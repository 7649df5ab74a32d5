/*
 * A callback that calls refreshFilter with its fixed expanded flag on each PanelActionable it
 * receives.
 */
package app.browser.overlay;

import app.actionable.PanelActionable;
import app.http.ResultCallback;

public final class ToggleFlagAction extends ResultCallback {
    public final boolean expanded;

    public ToggleFlagAction(boolean state) {
        expanded = state;
    }

    @Override
    public final void onResult(Object obj) {
        ((PanelActionable) obj).refreshFilter(expanded);
    }
}

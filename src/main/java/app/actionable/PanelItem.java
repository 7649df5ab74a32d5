/*
 * A panel control: createView builds it from settings, saveSettings writes it back, and onClose
 * cleans up.
 */
package app.actionable;

import android.view.View;

import app.json.Dict;

public interface PanelItem
{
    View createView(final Dict settings, ActionableFragment container);
    void saveSettings(final Dict settings);
    void onClose();
}

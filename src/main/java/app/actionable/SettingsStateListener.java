/*
 * Receives a bundle of saved settings from a child settings screen.
 */
package app.actionable;

import android.os.Bundle;

public interface SettingsStateListener
{
    void saveState(final Bundle dest);
}

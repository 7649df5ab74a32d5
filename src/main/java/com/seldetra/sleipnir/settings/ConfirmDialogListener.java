/*
 * Handles the cancel button of the dialog built by ConfirmedToggleListener: it sets the switch
 * back to checked and calls updateState with false for the fragment that owns the switch.
 */
package com.seldetra.sleipnir.settings;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
        public final ConfirmedToggleListener preferenceListener;

        public ConfirmDialogListener(ConfirmedToggleListener preferenceListener) {
            this.preferenceListener = preferenceListener;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            preferenceListener.switchPreference.setChecked(true);
            SettingsActivity.PageContentSettingsFragment.updateState(preferenceListener.settingsHost, false);
        }
    }

package com.seldetra.sleipnir.settings;

import android.content.DialogInterface;

/**
 * Cancelling the confirmation dialog calls setChecked(true) on the switch and updateState with false,
 * exactly as ConfirmDialogListener does.
 */
public final class CancelDialogListener implements DialogInterface.OnCancelListener {
        public final ConfirmedToggleListener preferenceListener;

        public CancelDialogListener(ConfirmedToggleListener preferenceListener) {
            this.preferenceListener = preferenceListener;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            preferenceListener.switchPreference.setChecked(true);
            SettingsActivity.PageContentSettingsFragment.updateState(preferenceListener.settingsHost, false);
        }
    }

/*
 * Guards a switch preference with a confirmation dialog. When a click finds the switch unchecked,
 * it asks the user to confirm. The cancel button re-checks the switch through
 * ConfirmDialogListener, and cancelling the dialog re-checks it through CancelDialogListener.
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.seldetra.sleipnir.R;

import app.dialog.AlertParams;
import app.dialog.AlertDialogBuilder;
import androidx.preference.Preference.OnPreferenceClickListener;

/**
 * スイッチの変更時に確認ダイアログを表示するリスナーです。
 */
public final class ConfirmedToggleListener implements OnPreferenceClickListener {

    /**
     * Both dialog listeners reach the fragment and the switch through these two fields.
     */
    public final SettingsActivity.PreferenceSettingsFragment settingsHost;
    public final SwitchPreferenceCompat switchPreference;

    public ConfirmedToggleListener(SettingsActivity.PreferenceSettingsFragment settingsHost, SwitchPreferenceCompat switchPreference) {
        this.settingsHost = settingsHost;
        this.switchPreference = switchPreference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // スイッチの状態によっては確認ダイアログを表示しない
        if (switchPreference.isChecked()) {
            return false;
        }

        // The OK button has no listener, so confirming only closes the dialog; the cancel button
        // and cancelling both call setChecked(true) and updateState(false).
        AlertDialogBuilder builder = new AlertDialogBuilder(settingsHost.getActivity());
        builder.setMessage(R.string.confirmation_message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, new ConfirmDialogListener(ConfirmedToggleListener.this));
        CancelDialogListener cancelListener = new CancelDialogListener(ConfirmedToggleListener.this);
        ((AlertParams) builder.params).onCancelListener = cancelListener;
        // show() builds and displays the dialog from the collected params, including the cancel
        // listener set directly on them.
        builder.show();

        // The method returns false in both branches, whether or not the dialog was shown.
        return false;
    }

}

/*
 * Copies each tick change of a multi-choice dialog into OptionDialog.values, setting the Boolean
 * at the clicked index; values must already hold an element at that index.
 */
package app.listener;

import android.content.DialogInterface;

import app.dialog.OptionDialog;

/** Keeps an option dialog's ticks as the user changes them. */
public final class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
    public final OptionDialog dialog;

    public MultiChoiceClickListener(OptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface d, int which, boolean isChecked) {
        dialog.values.set(which, Boolean.valueOf(isChecked));
    }
}

package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;

/**
 * Dismissing the confirmation for a locked tab dropped on the close area takes the close area's
 * highlight back.
 */
public final class CloseDialogListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        TabManager.setPopupHighlighted(false);
    }
}

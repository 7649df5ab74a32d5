package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The app's dialog builder: a MaterialAlertDialogBuilder whose callers may also fill params
 * directly. params is applied on top of the builder's own settings each time a dialog is created.
 */
public class AlertDialogBuilder extends MaterialAlertDialogBuilder
{
    public final AlertParams params = new AlertParams();

    public AlertDialogBuilder(Context context)
    {
        super(context);
    }

    @Override
    public AlertDialog create()
    {
        final AlertParams p = params;
        if (p.title != null) setTitle(p.title);
        if (p.iconId != 0) setIcon(p.iconId);
        if (p.message != null) setMessage(p.message);
        if (p.view != null) setView(p.view);
        if (p.items != null) setItems(p.items, p.itemListener);
        if (p.positiveText != null) setPositiveButton(p.positiveText, p.positiveListener);
        if (!p.cancelable) setCancelable(false);
        if (p.onCancelListener != null) setOnCancelListener(p.onCancelListener);
        if (p.onDismissListener != null) setOnDismissListener(p.onDismissListener);
        return super.create();
    }
}

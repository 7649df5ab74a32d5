package app.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * What callers put straight into a dialog builder before it is shown. The library keeps its own
 * copy of these parameters private, so AlertDialogBuilder hands them over when it creates the
 * dialog. A null or default field leaves the builder's value as it is.
 */
public class AlertParams
{
    public CharSequence title;
    public int iconId;
    public CharSequence message;
    public View view;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemListener;
    public boolean singleChoice;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public boolean cancelable = true;
    public DialogInterface.OnCancelListener onCancelListener;
    public DialogInterface.OnDismissListener onDismissListener;
}

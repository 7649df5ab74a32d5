package app.dialog;

import android.app.Activity;

import java.util.ArrayList;

import app.http.ResultCallback;
import com.seldetra.sleipnir.R;

/**
 * The parts of the dialog that picks which parts go into a new backup, filled by the caller
 * before it shows builder. labels, values and callbacks are parallel: index i of each describes
 * the same option.
 */
public final class OptionDialog {
    public final Activity activity;
    public final AlertDialogBuilder builder;
    public final String title;
    public final ArrayList labels = new ArrayList();
    /** Per option: whether it is ticked. */
    public final ArrayList values = new ArrayList();
    /** Per option: told the option's final state when OK is pressed. */
    public final ArrayList callbacks = new ArrayList();
    /** Run on OK after every callback; may be null. */
    public Runnable onFinished;

    public OptionDialog(Activity activity) {
        this.activity = activity;
        this.builder = new AlertDialogBuilder(activity);
        this.title = activity.getString(R.string.backup_create_title);
    }

    public final void addOption(int label, boolean checked, ResultCallback callback) {
        labels.add(activity.getString(label));
        values.add(Boolean.valueOf(checked));
        callbacks.add(callback);
    }
}

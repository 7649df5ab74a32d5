package app.bookmark;

import android.app.Activity;
import android.content.DialogInterface;

import app.http.ViewUtils2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * A single-choice dialog of keys, each shown by its label. OK hands the checked key (entry) to the
 * callback through DialogClickAction 8.
 */
public final class ChoiceDialog implements DialogInterface.OnClickListener {
    public final ArrayList<String> keys;
    public final ArrayList<Integer> labels;
    public String entry;

    public ChoiceDialog(int capacity) {
        this.keys = new ArrayList<>(capacity);
        this.labels = new ArrayList<>(capacity);
    }

    public final void addChoice(String key, int labelRes) {
        keys.add(key);
        labels.add(labelRes);
    }

    /** current is checked first; a key that is not listed leaves nothing checked. */
    public final void show(Activity activity, int titleRes, String current, ViewUtils2 callback) {
        String[] items = new String[labels.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = activity.getString(labels.get(i));
        entry = current;
        new MaterialAlertDialogBuilder(activity)
                .setTitle(titleRes)
                .setSingleChoiceItems(items, keys.indexOf(current), this)
                .setPositiveButton(android.R.string.ok, new DialogClickAction(this, 8, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        entry = keys.get(which);
    }
}

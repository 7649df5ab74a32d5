/*
 * Builds a list dialog from three lists that addItem fills together, so the name, enabled flag and
 * action at one index belong to the same item. show wraps the names in an ArrayAdapter whose
 * enabled checks read the flags, then passes clicks to DialogActionListener kind 29, with this
 * menu as its target.
 */
package app.font;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.appcache.DialogActionListener;
import app.dialog.AlertDialogBuilder;

/**
 * A titled list of actions shown as a dialog. An item added as disabled is shown greyed out and
 * cannot be picked; picking an item runs its action (DialogActionListener's default case).
 */
public final class ActionMenuDialog {
    public final Activity activity;
    public final AlertDialogBuilder dialogBuilder;
    public final ArrayList<String> names = new ArrayList<>();
    public final ArrayList<Boolean> enabled = new ArrayList<>();
    public final ArrayList<Runnable> actions = new ArrayList<>();

    public ActionMenuDialog(Activity activity, String title) {
        this.activity = activity;
        this.dialogBuilder = new AlertDialogBuilder(activity);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
    }

    public final void addItem(int nameRes, Runnable action, boolean isEnabled) {
        names.add(activity.getString(nameRes));
        actions.add(action);
        enabled.add(isEnabled);
    }

    public final void show() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            @Override
            public boolean areAllItemsEnabled() {
                // Returns false once any item is disabled, so the list asks isEnabled row by row
                // instead of treating every row as clickable.
                return !enabled.contains(Boolean.FALSE);
            }

            @Override
            public boolean isEnabled(int position) {
                return enabled.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Rows are recycled, so the enabled state is set on every bind; otherwise a reused
                // row could keep another row's greyed look.
                view.setEnabled(enabled.get(position));
                return view;
            }
        };
        dialogBuilder.setAdapter(adapter, new DialogActionListener(29, this));
        dialogBuilder.show();
    }
}

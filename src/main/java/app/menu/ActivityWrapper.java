package app.menu;

import android.app.Activity;

import java.util.ArrayList;

import app.dialog.AlertDialogBuilder;
import com.seldetra.sleipnir.R;

/**
 * The rows of a "move to" picker dialog (autofill ItemAdapter kind 1): for each row an icon
 * binder (a ResultCallback given the row's icon view), a left padding, a label and the action run
 * when the row is picked (DialogActionListener 28). The four lists are parallel.
 */
public final class ActivityWrapper {
    public final Activity activity;
    public final AlertDialogBuilder builder;
    public final ArrayList icons = new ArrayList();
    public final ArrayList paddings = new ArrayList();
    public final ArrayList labels = new ArrayList();
    public final ArrayList actions = new ArrayList();
    public final String title;

    public ActivityWrapper(Activity activity) {
        this.activity = activity;
        this.builder = new AlertDialogBuilder(activity);
        this.title = activity.getString(R.string.picker_move_to_title);
    }
}

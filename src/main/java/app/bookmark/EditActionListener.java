/*
 * Handles the buttons of FenrirfsEditInLabelActivity, chosen by action. Action 0 creates a new
 * label and opens its edit dialog. Action 1 shows a label checklist for the activity's selected
 * items, and any other value asks for confirmation first. In each case the follow-up work goes to
 * another listener built with this object instead of being done here.
 */
package app.bookmark;

import android.view.View;

import app.adblock.BackgroundTask;
import app.appcache.DialogActionListener;
import app.media.AppController;
import app.dialog.AlertDialogBuilder;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;

public final class EditActionListener implements View.OnClickListener {
    public final int action;
    public final FenrirfsEditInLabelActivity activity;

    public EditActionListener(FenrirfsEditInLabelActivity fenrirfsEditInLabelActivity, int i) {
        this.action = i;
        this.activity = fenrirfsEditInLabelActivity;
    }

    @Override
    public final void onClick(View view) {
        FenrirfsEditInLabelActivity activity = this.activity;
        switch (action) {
            case 0:
                AppController appController = BookmarkDatabase.LOGGER;
                BookmarkDatabase bookmarkDatabase = BookmarkStore.DATABASE;
                bookmarkDatabase.getClass();
                BookmarkDatabase.newLabel().showEditDialog(new BackgroundTask(7, this));
                return;
            case 1:
                // The adapter works out each label's initial state from selectedItems while it is
                // being built, before the dialog appears.
                BookmarkSelectAdapter selectAdapter = new BookmarkSelectAdapter(activity.selectedItems);
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
                dialogBuilder.setTitle(R.string.bookmark_edit_label_clip);
                // No item listener is passed because each row view gets its own
                // CheckToggleListener in the adapter's getView. The positive button's action
                // receives this same adapter.
                dialogBuilder.setAdapter(selectAdapter, null);
                dialogBuilder.setPositiveButton(17039370, new DialogClickAction(this, 3, selectAdapter));
                dialogBuilder.setNegativeButton(17039360, null);
                dialogBuilder.show();
                return;
            default:
                AlertDialogBuilder confirmBuilder = new AlertDialogBuilder(activity);
                confirmBuilder.setMessage(R.string.bookmark_clip_item_confirm);
                confirmBuilder.setPositiveButton(17039370, new DialogActionListener(9, this));
                confirmBuilder.setNegativeButton(17039360, null);
                confirmBuilder.show();
                return;
        }
    }
}

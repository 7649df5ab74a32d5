package app.bookmark;

import android.view.View;

import app.adblock.BackgroundTask;
import app.appcache.DialogActionListener;
import app.media.AppController;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;

/**
 * Click handler whose action picks the behaviour: 0 posts a task to BookmarkDatabase.newLabel(), 1
 * lists the labels for the selected items, and any other value asks to confirm the clip.
 */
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
                // getClass() only forces a NullPointerException here if the store is not yet set.
                bookmarkDatabase.getClass();
                BookmarkDatabase.newLabel().post(new BackgroundTask(7, this));
                return;
            case 1:
                // Built from the current selection, so each row starts in its mixed, on or off
                // state.
                BookmarkSelectAdapter selectAdapter = new BookmarkSelectAdapter(activity.selectedItems);
                h1.b_2 dialogBuilder = new h1.b_2(activity);
                dialogBuilder.L(R.string.bookmark_edit_label_clip);
                dialogBuilder.C(selectAdapter, null);
                dialogBuilder.I(17039370, new DialogClickAction(this, 3, selectAdapter));
                dialogBuilder.F(17039360, null);
                dialogBuilder.B();
                return;
            default:
                h1.b_2 confirmBuilder = new h1.b_2(activity);
                confirmBuilder.D(R.string.bookmark_clip_item_confirm);
                confirmBuilder.I(17039370, new DialogActionListener(9, this));
                confirmBuilder.F(17039360, null);
                confirmBuilder.B();
                return;
        }
    }
}

/*
 * Copies the edited name, URL and chosen folder from dialog views into a bookmark, saves it with a
 * follow-up task, and records the folder as the last one used.
 */
package app.bookmark;

import android.widget.EditText;
import android.widget.Spinner;

import app.adblock.BackgroundTask;
import app.media.Constants;

public final class BookmarkUploadRunnable implements Runnable {
    public final ListItem bookmark;
    public final EditText nameField;
    public final EditText urlField;
    public final BookmarkSpinnerAdapter folders;
    /**
     * Its selected position indexes folders.items, so both must hold the same list order.
     */
    public final Spinner folderSpinner;
    public final ItemListAdapter callback;

    public BookmarkUploadRunnable(final ListItem bookmark, final EditText nameField, final EditText urlField, final BookmarkSpinnerAdapter folders,
                           final Spinner folderSpinner, final ItemListAdapter callback) {
        this.bookmark = bookmark;
        this.nameField = nameField;
        this.urlField = urlField;
        this.folders = folders;
        this.folderSpinner = folderSpinner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        BookmarkItem bookmark = this.bookmark;
        bookmark.name = nameField.getText().toString();
        bookmark.url = urlField.getText().toString();
        int pos = folderSpinner.getSelectedItemPosition();
        bookmark.parentId = ((FolderItem) folders.items.get(pos)).id;
        // The follow-up is a BackgroundTask given code 4 and this runnable, so it can reach the
        // same fields after the save.
        bookmark.saveWithCallback(true, new BackgroundTask(4, this));
        // Writes the parentId just assigned into the lastFolderId setting.
        Constants.defaultInstance.lastFolderId.setValue(bookmark.parentId);
    }
}

package app.bookmark;

import app.appcache.DialogActionListener;
import app.media.AppController;
import app.dialog.AlertDialogBuilder;
import com.seldetra.sleipnir.R;

public final class BookmarkStateTask implements Runnable {
    public final int action;
    public final ListItem bookmark;
    public final ItemLongClickHandler owner;

    public BookmarkStateTask(ItemLongClickHandler itemLongClickHandler, ListItem listItem, int i) {
        this.action = i;
        this.owner = itemLongClickHandler;
        this.bookmark = listItem;
    }

    @Override
    public final void run() {
        // 0 asks for confirmation and hands this task to DialogActionListener(10). 1 adds the
        // bookmark to the label given by getItemsAsync, and any other value takes it out of it.
        switch (action) {
            case 0:
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(((BookmarkListFragment) this.owner.target).getActivity());
                dialogBuilder.setTitle(17039380);
                dialogBuilder.setMessage(R.string.bookmark_clip_item_confirm);
                dialogBuilder.setPositiveButton(17039370, new DialogActionListener(10, this));
                dialogBuilder.setNegativeButton(17039360, null);
                dialogBuilder.show();
                return;
            case 1:
                AppController appController = BookmarkDatabase.LOGGER;
                // Uses the same label id the default case takes the bookmark out of. The adapter
                // refresh that follows keeps the list current.
                this.bookmark.removeChild(((BookmarkLabel) BookmarkStore.DATABASE.getItemsAsync().takeValue()).id);
                ((BookmarkListFragment) this.owner.target).adapter.refresh();
                return;
            default:
                AppController appController2 = BookmarkDatabase.LOGGER;
                this.bookmark.attachTo(((BookmarkLabel) BookmarkStore.DATABASE.getItemsAsync().takeValue()).id);
                ((BookmarkListFragment) this.owner.target).adapter.refresh();
                return;
        }
    }
}

package app.bookmark;

import app.adblock.BackgroundTask;
import app.appcache.DialogActionListener;
import app.core.AppComponents;
import app.core.AppConfig;
import app.dialog.AlertDialogBuilder;

import com.seldetra.sleipnir.R;

/**
 * Action 0 confirms deletion, 1 opens the folder's edit dialog, and any other action applies sync
 * and closes the host activity.
 */
public final class FolderEditRunnable implements Runnable {
    public final int action;
    public final ItemLongClickHandler target;
    public final FolderItem folder;

    public FolderEditRunnable(final ItemLongClickHandler target, final FolderItem folder, final int action) {
        this.action = action;
        this.target = target;
        this.folder = folder;
    }

    @Override
    public final void run() {
        final ItemLongClickHandler handler = this.target;
        final FolderItem folder = this.folder;
        final BookmarkFolderFragment o;
        final AlertDialogBuilder alertDialogBuilder;
        switch (action) {
            case 0:
                // handler.target must be a BookmarkFolderFragment, or this cast throws.
                o = (BookmarkFolderFragment) handler.target;
                alertDialogBuilder = new AlertDialogBuilder(o.h());
                alertDialogBuilder.L(17039380);
                alertDialogBuilder.D(R.string.bookmark_delete_confirm_text);
                alertDialogBuilder.I(17039370, new DialogActionListener(12, this));
                alertDialogBuilder.F(17039360, null);
                alertDialogBuilder.B();
                return;
            case 1:
                folder.showEditDialog(null, new BackgroundTask(10, this));
                return;
            default:
                final int configFlag = AppConfig.a;
                AppComponents.a.getClass();
                folder.applySync();
                ((BookmarkFolderFragment) handler.target).h().finish();
        }
    }
}

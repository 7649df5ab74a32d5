/*
 * Performs one of three actions on a folder for an ItemLongClickHandler. Action 0 asks to confirm
 * a delete, and action 1 opens the folder's edit dialog. Any other value calls applySync and
 * finishes the hosting activity. Action 0 and the default case cast the handler's target to
 * BookmarkFolderFragment, so it must be one there.
 */
package app.bookmark;

import app.adblock.BackgroundTask;
import app.appcache.DialogActionListener;
import app.core.AppComponents;
import app.config.AppConfig;
import app.dialog.AlertDialogBuilder;

import com.seldetra.sleipnir.R;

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
                o = (BookmarkFolderFragment) handler.target;
                alertDialogBuilder = new AlertDialogBuilder(o.getActivity());
                alertDialogBuilder.setTitle(17039380);
                alertDialogBuilder.setMessage(R.string.bookmark_delete_confirm_text);
                // The delete is left to DialogActionListener mode 12, which receives this runnable
                // and through it the folder and the handler.
                alertDialogBuilder.setPositiveButton(17039370, new DialogActionListener(12, this));
                alertDialogBuilder.setNegativeButton(17039360, null);
                alertDialogBuilder.show();
                return;
            case 1:
                // Passes null as the first argument and BackgroundTask mode 10, which holds this
                // runnable.
                folder.showEditDialog(null, new BackgroundTask(10, this));
                return;
            default:
                final int configFlag = AppConfig.STATE;
                AppComponents.INSTANCE.getClass();
                // applySync runs before finish, so the activity closes only after it returns.
                folder.applySync();
                ((BookmarkFolderFragment) handler.target).getActivity().finish();
        }
    }
}

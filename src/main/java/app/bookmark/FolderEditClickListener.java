/*
 * Handles three buttons of the folder editing screen, chosen by mode. Mode 0 makes a new folder
 * for the edited folder, and mode 1 lists the folders gathered by collectFolders, indented by
 * depth. Any other value asks for confirmation with the save-or-discard message. Each branch only
 * builds and shows a dialog, and the follow-up work is left to the listener or callback it passes
 * on.
 */
package app.bookmark;

import android.app.Activity;
import android.view.View;

import app.adblock.BackgroundTask;
import app.appcache.DialogActionListener;
import app.appcache.ResultCallback;
import app.autofill.ItemAdapter;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import app.http.AppUtils;
import app.menu.ActivityWrapper;
import app.ui.DispatchRunnable;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FolderEditActivity;

import java.util.ArrayList;

public final class FolderEditClickListener implements View.OnClickListener {
    public final int mode;
    public final FolderEditActivity activity;

    public FolderEditClickListener(final FolderEditActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final FolderEditActivity folderEditActivity = activity;
        switch (mode) {
            default:
                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(folderEditActivity);
                alertDialogBuilder.setMessage(R.string.folder_editor_save_discard);
                // The positive button hands its work to DialogActionListener mode 11 with this
                // listener, and the negative button has no listener.
                alertDialogBuilder.setPositiveButton(17039370, new DialogActionListener(11, this));
                alertDialogBuilder.setNegativeButton(17039360, null);
                alertDialogBuilder.show();
                return;
            case 1:
                final int defaultMode = FolderEditActivity.MODE_DEFAULT;
                final ArrayList list = new ArrayList();
                final ArrayList list2 = new ArrayList();
                BookmarkDatabase.LOGGER.getClass();
                ((FolderItem) BookmarkStore.DATABASE.getAllAsync().takeValue()).collectFolders(list, list2, 0, null);
                final ActivityWrapper activityWrapper = new ActivityWrapper((Activity) folderEditActivity);
                for (int i = 0; i < list.size(); ++i) {
                    final BookmarkItem folderItem = (FolderItem) list.get(i);
                    final int depth = (Integer) list2.get(i);
                    // The indent grows by 24dp per level, converted to pixels, so a folder at
                    // depth 2 is offset by dpToPx(24) times 2.
                    final int indent = AppUtils.dpToPx(24) * depth;
                    final ResultCallback iconLoader = new ResultCallback(3, folderItem);
                    final String title = folderItem.getTitle();
                    // The four wrapper lists are appended in step, so entry i of each describes
                    // the same folder. DispatchRunnable mode 7 is the action stored for that
                    // folder.
                    final DispatchRunnable action = new DispatchRunnable(folderEditActivity, folderItem, 7, false);
                    ((ArrayList) activityWrapper.icons).add(iconLoader);
                    ((ArrayList) activityWrapper.paddings).add(Integer.valueOf(indent));
                    ((ArrayList) activityWrapper.labels).add(title);
                    ((ArrayList) activityWrapper.actions).add(action);
                }
                final AlertDialogBuilder dialogBuilder = (AlertDialogBuilder) activityWrapper.builder;
                ((AlertParams) dialogBuilder.params).title = (String) activityWrapper.title;
                // ItemAdapter mode 1 and DialogActionListener mode 28 both receive the same
                // wrapper.
                dialogBuilder.setAdapter(new ItemAdapter(1, activityWrapper), new DialogActionListener(28, activityWrapper));
                dialogBuilder.show();
                return;
            case 0:
                BookmarkDatabase.LOGGER.getClass();
                BookmarkStore.DATABASE.getClass();
                // newFolder supplies a fresh folder, and its edit dialog receives activity.folder
                // and BackgroundTask mode 8 with this listener.
                BookmarkDatabase.newFolder().showEditDialog(folderEditActivity.folder, new BackgroundTask(8, this));
        }
    }
}

/*
 * Opens an editor activity for a bookmark entry when its move button is clicked. Kind 0 opens the
 * group editor, kind 1 the label editor, and any other kind the folder editor. Each builds an
 * explicit intent from the current activity, puts the entry's guid under the matching extra key,
 * and starts it from that same activity.
 */
package app.bookmark;

import android.content.Intent;
import android.view.View;

import app.media.AppController;
import app.media.BaseActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;
import com.seldetra.sleipnir.bookmark.FolderEditActivity;

public final class OpenEditorClickListener implements View.OnClickListener {
    public final int kind;
    public final BookmarkItem item;

    public OpenEditorClickListener(BookmarkItem item, int kind) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // BookmarkListAdapter creates kind 0 for group rows and kind 1 for label rows.
        switch(this.kind) {
            case 0: {
                int mode = FenrirfsEditInGroupActivity.MODE_DEFAULT;
                AppController appController = BaseActivity.appState;
                appController.getClass();
                Intent intent = new Intent(appController.currentActivity(), FenrirfsEditInGroupActivity.class);
                intent.putExtra("KEY_GROUP_GUID", this.item.guid);
                appController.currentActivity().startActivity(intent);
                return;
            }
            case 1: {
                int mode = FenrirfsEditInGroupActivity.MODE_DEFAULT;
                AppController appController = BaseActivity.appState;
                appController.getClass();
                Intent intent = new Intent(appController.currentActivity(), FenrirfsEditInLabelActivity.class);
                intent.putExtra("KEY_LABEL_GUID", this.item.guid);
                appController.currentActivity().startActivity(intent);
                return;
            }
            // The folder editor receives the guid under KEY_FOLDER_GUID rather than a group or
            // label key.
            default: {
                int mode = FolderEditActivity.MODE_DEFAULT;
                AppController appController = BaseActivity.appState;
                appController.getClass();
                Intent intent = new Intent(appController.currentActivity(), FolderEditActivity.class);
                intent.putExtra("KEY_FOLDER_GUID", this.item.guid);
                appController.currentActivity().startActivity(intent);
            }
        }
    }
}

package app.actionable;

import android.text.TextUtils;

import app.adblock.MultiKindHolder;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkStore;
import app.bookmark.FolderItem;
import app.http.ViewUtils2;
import app.json.Dict;
import app.main.listeners.OverlayHolder;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.TabManager;

import java.util.LinkedList;
import java.util.concurrent.Callable;

/**
 * Opens the bookmarks of one folder, each in a new tab. The folder is chosen in the editor
 * (ConfigurableItem kind 1) and stored by GUID.
 */
public final class FolderActionType extends ActionableType {
    public FolderActionType() {
        super("OPEN_FOLDER", -1, ActionableGroup.OPEN, R.string.actionable_open_folder, R.drawable.ic_folder);
    }

    /** The stored folder, or null when none is set or it no longer exists. */
    public static BookmarkItem findFolder(Dict settings) {
        String guid = ViewUtils2.getString(settings, KEY_GUID, null);
        return TextUtils.isEmpty(guid) ? null : BookmarkStore.DATABASE.findByGuid(guid);
    }

    /** The folder's own title, read on the database's thread. */
    @Override
    public final MultiKindHolder loadTitle(final Dict settings, final boolean shortLabel) {
        return BookmarkStore.DATABASE.dbExecutor.submit(new Callable() {
            @Override
            public Object call() {
                BookmarkItem folder = findFolder(settings);
                return folder != null ? folder.getTitle() : getTitle(shortLabel).toString();
            }
        });
    }

    @Override
    public final void addItems(LinkedList items) {
        items.add(new ConfigurableItem(this));
    }

    @Override
    public final void perform(Dict settings, OverlayHolder holder) {
        BookmarkItem folder = findFolder(settings);
        if (!(folder instanceof FolderItem)) {
            return;
        }
        for (BookmarkItem item : ((FolderItem) folder).listChildren()) {
            if (!TextUtils.isEmpty(item.url)) {
                TabManager.instance.openNewTab(item.url);
            }
        }
    }
}

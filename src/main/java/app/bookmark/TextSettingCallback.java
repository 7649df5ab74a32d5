/*
 * Applies a string the user picked, chosen by kind: the bookmark sort order, the folder sort
 * order, or a WebTab's default text encoding.
 */
package app.bookmark;

import app.http.ViewUtils2;
import app.media.Constants;
import com.seldetra.sleipnir.tab.WebTab;

public final class TextSettingCallback extends ViewUtils2 {
    public final int kind;
    public final Object owner;

    public TextSettingCallback(int i, Object target) {
        this.kind = i;
        this.owner = target;
    }

    @Override
    public final void onResult(Object value) {
        switch (kind) {
            case 0:
                String order = (String) value;
                // The value is saved before openFolder, since FilteredTabAdapter.loadItems reads
                // bookmarkSortOrder on each load.
                Constants.defaultInstance.bookmarkSortOrder.setValue(order);
                int mode = BookmarkListFragment.DEFAULT_MODE;
                ((BookmarkListFragment) this.owner).openFolder(null);
                return;
            case 1:
                String folderOrder = (String) value;
                Constants.defaultInstance.folderSortOrder.setValue(folderOrder);
                ((BookmarkFolderFragment) this.owner).openFolder(null);
                return;
            default:
                // A new default encoding applies to the next page load, hence the reload right
                // after.
                String encoding = (String) value;
                ((WebTab) this.owner).view.webView.getSettings().setDefaultTextEncodingName(encoding);
                ((WebTab) this.owner).view.webView.reload();
                return;
        }
    }
}

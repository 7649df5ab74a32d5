/*
 * A history item that also carries icon details and loads its favicon only when asked, from the
 * closed-tab store.
 */
package app.favicon;

import app.adblock.MultiKindHolder;
import app.media.AppController;

public final class IconEntry extends HistoryItem {
    public final Integer iconResId;
    public final String iconUrl;
    public byte[] iconBytes;
    public final Boolean isCached;

    static {
        // Reading AppController.INSTANCE forces AppController's static initialization when IconEntry
        // is first initialized.
        AppController controller = AppController.INSTANCE;
    }

    public IconEntry(final Long id, final String title, final String url, final Integer iconResId, final String iconUrl, final Boolean isCached) {
        super(id, title, url, null);
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        this.isCached = isCached;
        this.iconBytes = null;
    }

    @Override
    public final MultiKindHolder loadFavicon() {
        MultiKindHolder result;
        if (this.icon == null && this.id != null) {
            final ClosedTabDatabase store = ClosedTabStore.instance;
            final long itemId = this.id;
            result = store.executor.submit(new BitmapLoadCallable(store, itemId, this, 0));
        } else {
            result = new MultiKindHolder(this.icon);
        }
        return result;
    }
}

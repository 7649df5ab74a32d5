/*
 * Read-only BookmarkLabel with a fixed GUID and title, whose entries are computed by a query
 * rather than read from stored links. save and saveAsync refuse to persist it through
 * throwIfDebug. loadEntries submits QueryTask 3 (every item) for kind 0. Any other kind submits
 * QueryTask 4 (items carrying no label besides the work tray and favorites).
 */
package app.bookmark;

import app.adblock.MultiKindHolder;
import app.media.AppController;

public final class PseudoLabelElement extends BookmarkLabel {

    public int kind;

    public PseudoLabelElement(int kind) {
        // Kind 1 gets the unlabeled GUID and title; every other kind gets the all-items pair.
        this((kind == 1) ? "{451F7E52-9303-4E50-A5F3-9417E98E8AD0}" : "{A92EE00C-1090-4902-823C-6B157A87FE17}", (kind == 1) ? "PSEUDO_UNLABELED_LABEL" : "PSEUDO_ALL_ITEMS_LABEL");
        this.kind = kind;
    }

    public PseudoLabelElement(String guid, String title) {
        super(null, guid, title, null, null, null, null, null, Boolean.TRUE, null, null, null, null, null);
    }

    @Override
    public final void save(BookmarkDatabase origin, boolean startTransaction) {
        BookmarkItem.inflater.getClass();
        AppController.throwIfDebug("Bookmark pseudo element couldn't be committed");
    }

    @Override
    public final void saveAsync(boolean commitAll) {
        BookmarkItem.inflater.getClass();
        AppController.throwIfDebug("Bookmark pseudo element couldn't be committed");
    }

    @Override
    public final MultiKindHolder loadEntries() {
        BookmarkDatabase instance;
        switch (kind) {
            case 0:
                instance = BookmarkStore.DATABASE;
                return instance.dbExecutor.submit(new QueryTask(instance, 3));
        }

        instance = BookmarkStore.DATABASE;
        return instance.dbExecutor.submit(new QueryTask(instance, 4));
    }

}

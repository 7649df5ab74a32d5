/*
 * Callable run on a BookmarkDatabase's executor, where kind selects one read. The reads are label
 * or item listings from the elements table, a Dict export of the whole store, the modified flag,
 * or a built-in element looked up by fixed GUID. Cursor-based kinds wrap the cursor in MultiStore,
 * read every row through the owner, and close the cursor before returning. The result is typed
 * Object, so callers cast to whatever their kind produces.
 */
package app.bookmark;

import android.database.Cursor;

import app.json.Dict;
import app.json.DictArray;
import app.json.DictString;
import app.json.ParseException;
import app.gesture.MultiStore;
import app.http.AppUtils;
import com.seldetra.sleipnir.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryTask implements Callable<Object> {
    public final int kind;
    public final BookmarkDatabase $owner;

    public QueryTask(BookmarkDatabase owner, int kind) {
        this.kind = kind;
        this.$owner = owner;
    }

    @Override
    public final Object call() {
        BookmarkDatabase $owner = this.$owner;
        switch (kind) {
            case 0:
                // Kind 0 excludes rows marked permanent and casts each remaining row to
                // BookmarkLabel.
                Cursor cur = $owner.database.query("elements", BookmarkDatabase.ELEMENT_COLUMNS, "type=? AND permanent=0", new String[] {"label"}, null, null, null);
                MultiStore cursor = new MultiStore(cur);
                ArrayList results = $owner.readAll(cursor);
                cursor.closeCursor();
                int size = results.size();
                ArrayList labels = new ArrayList(size);
                for(int i = 0; i < size; i++) {
                    BookmarkItem elem = (BookmarkItem) results.get(i);
                    labels.add((BookmarkLabel) elem);
                }
                return labels;
            case 1:
                // create new dict and insert them into res

                try {
                    // Kind 1 builds a Dict with META, Items and TreeStructures. META carries
                    // API_VERSION 3, the app name and CHECK_REF ["label"]. Every element writes
                    // itself into Items. A false return from any writer yields null.
                    Dict res = new Dict();

                    Dict meta = new Dict();
                    res.put("META", meta);
                    meta.putNumber("API_VERSION", 3);
                    meta.putString("CLIENT", AppUtils.appContext.getString(R.string.APP_NAME));
                    DictArray checkRef = new DictArray();
                    checkRef.add(new DictString("label"));
                    meta.put("CHECK_REF", checkRef);

                    Dict d = new Dict();
                    res.put("Items", d);

                    // fetch and add values to Items
                    for (Object s: BookmarkDatabase.queryAll($owner)) {
                        if (!((BookmarkItem) s).writeToJsonInternal(d)) {
                            return null;
                        }
                    }

                    // create tree structure
                    Dict d2 = new Dict();
                    res.put("TreeStructures", d2);

                    FolderItem root = (FolderItem) $owner.findByGuid("{00000000-0000-0000-1000-000000000001}");
                    GroupItem fsLabels = (GroupItem) $owner.findByGuid("{00000000-0000-0000-2000-000000000001}");

                    // Both the root folder and the label group must exist, and each must succeed
                    // writing into d2; && stops at the first failure, and any failure returns
                    // null.
                    if (root != null && fsLabels != null && root.matchesQuery(d2)) {
                        if (!fsLabels.matchesQuery(d2)) {
                            return null;
                        }
                        return res;
                    }
                    return null;

                } catch (ParseException e) {
                    // A ParseException breaks out of the switch, and the method then returns null
                    // at its end.
                    break;
                }
            case 2:
                return $owner.modified;
            case 3:
                Cursor cur2 = $owner.database.query("elements", BookmarkDatabase.ELEMENT_COLUMNS, "type=?", new String[] {"item"}, null, null, null);

                MultiStore cursor2 = new MultiStore(cur2);
                ArrayList items = $owner.readAll(cursor2);
                cursor2.closeCursor();
                return BookmarkDatabase.castItems(items);
            case 4:
                // Kind 4 keeps items with no link to any label other than the work tray and
                // favorites, so an item tagged only with those two still counts. Both built-in
                // labels must exist before this runs.
                Long workTrayId = $owner.findByGuid("{00000000-0000-0000-3000-000000000002}").id;
                Long favoriteId = $owner.findByGuid("{00000000-0000-0000-3000-000000000001}").id;

                Cursor cur3 = $owner.database.query("elements", BookmarkDatabase.ELEMENT_COLUMNS, "type=? AND _id NOT IN (SELECT item FROM label_item WHERE label NOT IN (?,?))", new String[] {"item", workTrayId.toString(), favoriteId.toString()}, null, null, null);
                MultiStore cursor3 = new MultiStore(cur3);
                ArrayList items2 = $owner.readAll(cursor3);
                cursor3.closeCursor();
                return BookmarkDatabase.castItems(items2);
            // Kinds 5 onward return one built-in element by its fixed GUID; the cast fails if the
            // stored element has a different type.
            case 5:
                return (FolderItem) $owner.findByGuid("{00000000-0000-0000-1000-000000000001}");
            case 6:
                return (FolderItem) $owner.findByGuid("{00000000-0000-0000-1000-000000000003}");
            case 7:
                return (FolderItem) $owner.findByGuid("{00000000-0000-0000-1000-000000000004}");
            case 8:
                return (GroupItem) $owner.findByGuid("{00000000-0000-0000-2000-000000000001}");
            case 9:
                return (BookmarkLabel) $owner.findByGuid("{00000000-0000-0000-3000-000000000002}");
            default:
                return (BookmarkLabel) $owner.findByGuid("{00000000-0000-0000-3000-000000000001}");
        }

        return null;
    }
}

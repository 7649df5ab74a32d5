/*
 * Keeps bookmark elements (items, groups, folders and labels) in SQLite, in an "elements" table, a
 * "label_item" link table and an optional "isolated" table of visit counts keyed by guid. Rows are
 * turned into BookmarkItem objects by readNode, which caches each one by id and by guid, so
 * repeated lookups return the same instance until createTables clears both caches. Public async
 * methods hand work to dbExecutor and return a MultiKindHolder for the result. Backups flow
 * through restore, which parses a JSON dict and imports it on the queue, and validate, which
 * exports the database as a dict and writes it to a file.
 */
package app.bookmark;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import androidx.core.util.Pair;

import util.BackgroundExecutor;

import app.adblock.BackgroundTask;
import app.adblock.MultiKindHolder;
import app.appcache.BackupFileHandler;
import app.appcache.BackupManager;
import app.font.ReorderTask;
import app.gesture.MultiStore;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.http.BackupSource;
import app.json.Dict;
import app.json.DictArray;
import app.json.JsonEntry;
import app.json.DictString;
import app.json.JsonWriter;
import app.media.AppController;
import app.ui.TabStack;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class BookmarkDatabase implements BackupFileHandler {
    public static final AppController LOGGER = AppController.INSTANCE;
    
    /**
     * Projection used by every element query here; readNode reads the cursor columns in exactly
     * this order, so adding, removing or reordering a name breaks row parsing.
     */
    public static final String[] ELEMENT_COLUMNS =
        {"_id", "type", "guid", "name", "url", "comment", "color", "add_time", "update_time",
         "permanent", "parent", "orders", "extra"};
    public static final String[] LABEL_ITEM_COLUMNS =
        {"label", "item"};
    public static final String[] VISIT_COLUMNS =
        {"visit_count", "visit_time"};
    
    /**
     * All queued database work (initial setup, queries, label links, restore, export) is handed to
     * this executor rather than run on the caller's thread.
     */
    public final BackgroundExecutor dbExecutor = new BackgroundExecutor();
    
    /**
     * Cache of loaded elements keyed by row id; filled together with guidCache in readNode and
     * cleared with it in createTables.
     */
    public final MultiStore idCache = new MultiStore(4, (byte) 0);
    /**
     * Same cached objects as idCache, keyed by guid instead, so findByGuid and findById agree on
     * one instance per element.
     */
    public final MultiStore guidCache = new MultiStore(4, (byte) 0);
    
    // state ----
    public boolean initialized;
    public boolean modified;
    public SQLiteDatabase database;
    // statements ----
    public SQLiteStatement insertElementStatement;
    public SQLiteStatement insertLabelItemStatement;
    public SQLiteStatement updateElementStatement;
    public SQLiteStatement deleteElementStatement;
    public SQLiteStatement deleteLabelOrItemStatement;
    public SQLiteStatement deleteLabelItemStatement;
    public SQLiteStatement countStatement;
    
    /**
     * The setup task is queued at construction, so it comes before any later task submitted to
     * dbExecutor.
     */
    public BookmarkDatabase() {
        dbExecutor.execute(new BackgroundTask(5, this));
    }
    
    public final MultiKindHolder getItemsAsync() {
        return dbExecutor.submit(new QueryTask(this, 9));
    }
    
    public final MultiKindHolder getAllAsync() {
        return dbExecutor.submit(new QueryTask(this, 5));
    }
    
    public final MultiKindHolder getLabelsAsync() {
        return dbExecutor.submit(new QueryTask(this, 8));
    }
    
    /**
     * The flag is not set here directly but by a task queued on dbExecutor.
     */
    public final void setModified(boolean defaults) {
        dbExecutor.execute(new FlagTask(this, defaults, 0));
    }
    
    /**
     * Produces the text stored in the "orders" column: each id followed by a comma, e.g. [3, 7]
     * gives "3,7,", and an empty list gives "". A null list returns null rather than "". readNode
     * parses it back with split(","), which drops the trailing empty piece.
     */
    public static String joinIds(LinkedList ids) {
        String result = null;
        if (ids != null) {
            StringBuilder sb = new StringBuilder();
            for (Object id : ids) {
                sb.append((Long) id).append(",");
            }
            result = sb.toString();
        }
        return result;
    }
    
    /**
     * Reads every row of "elements" through readAll and closes the cursor before returning, so all
     * results go through the caches.
     */
    public static ArrayList queryAll(BookmarkDatabase db) {
        MultiStore ms = new MultiStore(db.database.query("elements", ELEMENT_COLUMNS,
            null, null, null, null, null));
        ArrayList result = db.readAll(ms);
        ms.closeCursor();
        return result;
    }
    
    /**
     * Each element must be a ListItem; any other BookmarkItem subtype makes the cast throw
     * ClassCastException.
     */
    public static ArrayList castItems(ArrayList items) {
        ArrayList result = new ArrayList(items.size());
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            ListItem item = (ListItem)((BookmarkItem)iter.next());
            result.add(item);
        }
        return result;
    }
    
    /** Looks the element up by id, on the database queue; nothing is removed. */
    public final MultiKindHolder removeById(Long id) {
        return dbExecutor.submit(new app.autofill.BackgroundTask(this, 2, id));
    }
    
    /** Looks the element up by guid, on the database queue; nothing is removed. */
    public final MultiKindHolder removeByGuid(String guid) {
        return dbExecutor.submit(new ConfirmClickListener(this, guid, 2));
    }
    
    /**
     * The type string picks the subclass, and every constructor receives the same fields in the
     * same order. A null type makes the string switch throw NullPointerException, and an unlisted
     * type throws a RuntimeException naming it.
     */
    public static BookmarkItem createEntry(String type, Long id, String guid, String title,
    String uri, String comment, Integer color, Long addTime, Long lastUpdateTime,
    Boolean permanent, Long parent, LinkedList order, String extra, Integer visitCount,
    Long visitTime) {
        switch (type) {
        case "item":
            return new ListItem(id, guid, title, uri, comment, color, addTime, lastUpdateTime,
                permanent,
                parent, order, extra, visitCount, visitTime);
        case "group":
            return new GroupItem(id, guid, title, uri, comment, color, addTime, lastUpdateTime,
                permanent,
                parent, order, extra, visitCount, visitTime);
        case "folder":
            return new FolderItem(id, guid, title, uri, comment, color, addTime, lastUpdateTime,
                permanent,
                parent, order, extra, visitCount, visitTime);
        case "label":
            return new BookmarkLabel(id, guid, title, uri, comment, color, addTime, lastUpdateTime,
                permanent,
                parent, order, extra, visitCount, visitTime);
        default:
            throw new RuntimeException("unknown type: ".concat(type));
        }
    }
    
    /**
     * A blank folder with an empty title, no id or guid, and permanent false.
     */
    public static FolderItem newFolder() {
        return new FolderItem(null, null, "", null, null, null, null, null, false,
            null, null, null, null, null);
    }
    
    /**
     * Same as newFolder but as a label with color 0 instead of null.
     */
    public static BookmarkLabel newLabel() {
        return new BookmarkLabel(null, null, "", null, null, 0, null, null, false,
            null, null, null, null, null);
    }
    
    public final MultiKindHolder reorder(BookmarkItem item, int ordinal, LinkedList newOrder) {
        return dbExecutor.submit(new ReorderTask(this, item, ordinal, newOrder));
    }
    
    /**
     * A null guid returns null without querying. On a cache miss it queries by guid, and readAll
     * caches whatever it loads; guid is UNIQUE in the schema, so at most one row can match.
     */
    public final BookmarkItem findByGuid(String guid) {
        if (guid == null) {
            return null;
        }
        BookmarkItem result = (BookmarkItem)guidCache.getCached(guid);
        if (result == null) {
            String[] selectionArgs = {guid};
            MultiStore ms = new MultiStore(database.query("elements", ELEMENT_COLUMNS,
                "guid=?", selectionArgs, null, null, null));
            ArrayList items = readAll(ms);
            ms.closeCursor();
            if (items.size() == 0) {
                return null;
            }
            result = (BookmarkItem)items.get(0);
        }
        return result;
    }
    
    /**
     * Works like findByGuid but keyed on _id; more than one matching row is reported through
     * throwIfDebug, and the first row is still returned.
     */
    public final BookmarkItem findById(Long id) {
        if (id == null) {
            return null;
        }
        BookmarkItem result = (BookmarkItem)idCache.getCached(id);
        if (result == null) {
            String[] selectionArgs = {String.valueOf(id)};
            MultiStore ms = new MultiStore(database.query("elements", ELEMENT_COLUMNS,
                "_id=?", selectionArgs, null, null, null));
            ArrayList items = readAll(ms);
            ms.closeCursor();
            if (items.size() > 1) {
                LOGGER.throwIfDebug("query by id found more than one item");
            }
            if (items.size() == 0) {
                return null;
            }
            result = (BookmarkItem)items.get(0);
        }
        return result;
    }

    /**
     * Destructive: existing elements and label links are dropped before being recreated, and
     * "isolated" is dropped only when createIsolated is true, so visit data survives a rebuild
     * without it.
     */
    public final void createTables(SQLiteDatabase db, boolean createIsolated) {
        // elements
        db.execSQL("DROP TABLE IF EXISTS elements");
        db.execSQL(
            "CREATE TABLE elements (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT NOT NULL," +
                "guid TEXT UNIQUE NOT NULL," +
                "name TEXT," +
                "url TEXT," +
                "comment TEXT," +
                "color INTEGER," +
                "add_time INTEGER," +
                "update_time INTEGER," +
                "permanent INTEGER," +
                "parent INTEGER," +
                "orders TEXT," +
                "extra TEXT" +
            ");");
        
        // label-item relation
        db.execSQL("DROP TABLE IF EXISTS label_item");
        db.execSQL("CREATE TABLE label_item (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "label INTEGER NOT NULL," +
            "item INTEGER NOT NULL, " +
            "UNIQUE(label,item)" +
            ");");

        if (createIsolated) {
            db.execSQL("DROP TABLE IF EXISTS isolated");
            db.execSQL(
                "CREATE TABLE isolated (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "guid TEXT UNIQUE NOT NULL," +
                    "visit_count INTEGER NOT NULL," +
                    "visit_time INTEGER NOT NULL" +
                ");");
        }
        
        // caches
        idCache.clearMap();
        guidCache.clearMap();
    }
    
    /**
     * Builds one element from its JSON dict during import. If the guid already exists in the
     * database, that element is returned unchanged and the dict is ignored. Otherwise it reads the
     * fields, stores the whole dict as JSON in "extra", saves the item and links it to each listed
     * label.
     */
    public final BookmarkItem parseNode(String guid, Long parentId, Dict kvsDict) {
        BookmarkItem existing = findByGuid(guid);
        if (existing != null) {
            return existing;
        }

        String type = ViewUtils2.getString(kvsDict, "type", null);
        String title = ViewUtils2.getString(kvsDict, "name", null);
        String uri = ViewUtils2.getString(kvsDict, "uri", null);
        String comment = ViewUtils2.getString(kvsDict, "comment", null);

        // numeric values count only when stored as JSON numbers
        JsonEntry colorEntry = kvsDict == null ? null : kvsDict.get("color");
        // A missing key, or an entry of another kind, leaves colorInt at 0, so color is never null
        // on import.
        DictString colorValue = colorEntry instanceof DictString ? (DictString)colorEntry : null;
        int colorInt = 0;
        if (colorValue != null) {
            try {
                if (colorValue.value instanceof Number) {
                    colorInt = colorValue.asNumber().intValue();
                }
            } catch (NumberFormatException e) {
                colorInt = (int)colorValue.asDouble();
            }
        }
        Integer color = colorInt;

        JsonEntry addTimeEntry = kvsDict == null ? null : kvsDict.get("addtime");
        DictString addTimeValue = addTimeEntry instanceof DictString ? (DictString)addTimeEntry : null;
        long addSeconds = 0L;
        if (addTimeValue != null) {
            try {
                if (addTimeValue.value instanceof Number) {
                    addSeconds = addTimeValue.asNumber().longValue();
                }
            } catch (NumberFormatException e) {
                addSeconds = (long)addTimeValue.asDouble();
            }
        }
        char[] chars = FileUtils.CHARS;
        // The dict holds seconds and the element stores milliseconds: addtime 1500 becomes
        // 1500000; a missing value becomes 0.
        Long addTime = addSeconds * 1000L;

        JsonEntry updateEntry = kvsDict == null ? null : kvsDict.get("lastupdatetime");
        DictString updateValue = updateEntry instanceof DictString ? (DictString)updateEntry : null;
        long updateSeconds = 0L;
        if (updateValue != null) {
            try {
                if (updateValue.value instanceof Number) {
                    updateSeconds = updateValue.asNumber().longValue();
                }
            } catch (NumberFormatException e) {
                updateSeconds = (long)updateValue.asDouble();
            }
        }
        Long lastUpdTime = updateSeconds * 1000L;

        JsonEntry permEntry = kvsDict == null ? null : kvsDict.get("permanent");
        DictString permValue = permEntry instanceof DictString ? (DictString)permEntry : null;
        int permInt = 0;
        if (permValue != null) {
            try {
                if (permValue.value instanceof Number) {
                    permInt = permValue.asNumber().intValue();
                }
            } catch (NumberFormatException e) {
                permInt = (int)permValue.asDouble();
            }
        }
        // Any nonzero number counts as permanent: 2 gives true, and 0 or a missing key gives
        // false.
        Boolean perm = permInt != 0;

        JsonEntry labelEntry = kvsDict == null ? null : kvsDict.get("label");
        DictArray labels = labelEntry instanceof DictArray ? (DictArray)labelEntry : null;
        // Visit data is looked up by guid in "isolated", so an imported element picks up counts
        // kept there across a createTables call that left that table intact.
        Pair<Integer, Long> mkh = readVisits(guid);
        JsonWriter jsonWriter = new JsonWriter();
        StringWriter sw = new StringWriter();
        jsonWriter.write(kvsDict, sw);
        String extra = sw.toString();
        BookmarkItem newItem = BookmarkDatabase.createEntry(type, null, guid, title, uri,
            comment, color, addTime, lastUpdTime, perm, parentId, null, extra,
            (Integer)mkh.first, (Long)mkh.second);
        // Saved before the label loop because addToLabel needs newItem.id.
        newItem.saveAsync(false);
        // put into label
        int labelSize = labels == null ? 0 : labels.items.size();
        // Label guids that match no element are skipped silently; each match queues a link task
        // rather than writing immediately.
        for (int i = 0; i < labelSize; i++) {
            String labelGuid = ((JsonEntry)labels.items.get(i)).asString();
            BookmarkItem labelItem = findByGuid(labelGuid);
            if (labelItem != null) {
                addToLabel(labelItem.id, newItem.id);
            }
        }
        return newItem;
    }
    
    /** The guid's visit count and time from "isolated"; both null when it has no row there. */
    public final Pair<Integer, Long> readVisits(String guid) {
        // The cursor is closed in the finally block, even if reading a column throws.
        Cursor cursor = database.query("isolated", VISIT_COLUMNS, "guid=?", new String[] {guid},
            null, null, null);
        try {
            return cursor.moveToFirst() ? new Pair<>(cursor.getInt(0), cursor.getLong(1))
                : new Pair<>(null, null);
        } finally {
            cursor.close();
        }
    }

    /**
     * The link is written later by a task on dbExecutor, not before this method returns.
     */
    public final void addToLabel(Long labelId, Long itemId) {
        dbExecutor.execute(new LabelItemCommitTask(this, labelId, itemId, 0));
    }
    
    /**
     * Reads the id first and returns the cached object on a hit, without reading the remaining
     * columns of that row. On a miss it reads the remaining columns in ELEMENT_COLUMNS order,
     * rebuilds the order list, attaches visit data and caches the new item under both id and guid.
     */
    public final BookmarkItem readNode(MultiStore ms) {
        Long id = ms.readLong();
        BookmarkItem result = (BookmarkItem)idCache.getCached(id);
        if (result == null) {
            String type = ms.readString();
            String guid = ms.readString();
            String title = ms.readString();
            String uri = ms.readString();
            String comment = ms.readString();
            Integer color = ms.readInt();
            Long addTime = ms.readLong();
            Long lastUpdTime = ms.readLong();
            Boolean perm = ms.readBoolean();
            Long parentId = ms.readLong();
            String order = ms.readString();
            LinkedList parsedOrder = null;
            // Null or empty "orders" leaves parsedOrder null. "3,7," yields [3, 7]; a piece that
            // is not a number makes Long.valueOf throw NumberFormatException.
            if (order != null && order.length() != 0) {
                parsedOrder = new LinkedList();
                for (String idStr : order.split(",")) {
                    parsedOrder.add(Long.valueOf(idStr));
                }
            }
            String extra = ms.readString();
            Pair<Integer, Long> mkh = readVisits(guid);
            result = BookmarkDatabase.createEntry(type, id, guid, title, uri, comment, color,
                addTime, lastUpdTime, perm, parentId, parsedOrder, extra,
                (Integer)mkh.first, (Long)mkh.second);
            idCache.putCached(id, result);
            guidCache.putCached(guid, result);
        }
        return result;
    }

    public final ArrayList readAll(MultiStore ms) {
        // Sized from the cursor's row count. Rows are then read until moveToNextRow reports no
        // more, and results keep cursor order.
        ArrayList result =
            new ArrayList(((Cursor)ms.target).getCount());
        while (ms.moveToNextRow()) {
            BookmarkItem item = readNode(ms);
            result.add(item);
        }
        return result;
    }
    
    /**
     * Walks one level of the imported tree. A string entry is the guid of a node placed under
     * parentId. A dict entry's first key is a guid whose value is that node's child array. That
     * node is parsed under parentId and its children are imported under its id. For example, ["a",
     * {"b": ["c"]}] puts a and b under parentId and c under b. Any other entry type, or a failure
     * in a nested level, stops the walk and returns false; elements already imported stay saved.
     */
    public final boolean importChildren(DictArray childrenOrderArray,
    Dict rootNodesDict, Long parentId) {
        String childGuid;
        BookmarkItem childNode;
        for (int i = 0; i < childrenOrderArray.items.size(); i++) {
            JsonEntry childEntry = (JsonEntry)childrenOrderArray.items.get(i);
            if (i % 10 == 0) {
                AppUtils.isDebugBuild();
            }
            if (childEntry instanceof DictString) {
                // node
                childGuid = childEntry.asString();
                Dict childDict = (Dict)rootNodesDict.get(childGuid);
                childNode = parseNode(childGuid, parentId, childDict);
            } else if (childEntry instanceof Dict) {
                // list: its first key is the guid of the parent node
                Dict listDict = childEntry.asDict();
                // Only the first key of the dict is used; any further keys in the same dict are
                // ignored.
                String orderGuid = listDict.map.keySet().iterator().next();
                DictArray childrenArray = (DictArray)listDict.get(orderGuid);

                if (!importChildren(childrenArray, rootNodesDict, parseNode(orderGuid, parentId,
                    (Dict)rootNodesDict.get(orderGuid)).id)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Each built-in element is created only if its guid is not yet present, so calling this again
     * adds nothing. The group and both labels have no parent.
     */
    public final void createDefaults() {
        // FENRIRFOLDER = {00000000-0000-0000-1000-000000000001}
        // FENRIRFSLABELS = {00000000-0000-0000-2000-000000000001}
        // FAVORITELABEL = {00000000-0000-0000-3000-000000000001}
        // WORKTRAY = {00000000-0000-0000-3000-000000000002}
        // ---
        // UNCLASSIFIED = {00000000-0000-0000-1000-000000000003}
        // BOOKMARKBAR = {00000000-0000-0000-1000-000000000004}
        BookmarkItem folder;
        if (findByGuid("{00000000-0000-0000-1000-000000000001}") == null) {
            new FolderItem(null, "{00000000-0000-0000-1000-000000000001}", "FENRIRFOLDER", null,
                null, null, null, null, true,
                null, null, null, null, null).saveInternal(this, true, null);
        }
        // Looked up again after the possible save so that the stored row's id is used as parent
        // for the two folders below.
        folder = findByGuid("{00000000-0000-0000-1000-000000000001}");
        Long folderId = folder.id;
        if (findByGuid("{00000000-0000-0000-1000-000000000003}") == null) {
            new FolderItem(null, "{00000000-0000-0000-1000-000000000003}", "UNCLASSIFIED", null, null,
                null, null, null, true,
                folderId, null, null, null, null).saveInternal(this, true, null);
        }
        if (findByGuid("{00000000-0000-0000-1000-000000000004}") == null) {
            new FolderItem(null, "{00000000-0000-0000-1000-000000000004}", "BOOKMARKBAR", null, null,
                null, null, null, true,
                folderId, null, null, null, null).saveInternal(this, true, null);
        }
        if (findByGuid("{00000000-0000-0000-2000-000000000001}") == null) {
            new GroupItem(null, "{00000000-0000-0000-2000-000000000001}", "FENRIRFSLABELS",
                null, null, null, null, null, true,
                null, null, null, null, null).saveInternal(this, true, null);
        }
        if (findByGuid("{00000000-0000-0000-3000-000000000001}") == null) {
            new BookmarkLabel(null, "{00000000-0000-0000-3000-000000000001}", "FAVORITELABEL", null,
                null, null, null, null, true,
                null, null, null, null, null).saveInternal(this, true, null);
        }
        if (findByGuid("{00000000-0000-0000-3000-000000000002}") == null) {
            new BookmarkLabel(null, "{00000000-0000-0000-3000-000000000002}", "WORKTRAY", null, null,
                null, null, null, true,
                null, null, null, null, null).saveInternal(this, true, null);
        }
    }
    
    /**
     * Parses the backup into a dict, then runs the import on dbExecutor and returns that task's
     * Boolean result; a null result would make the unboxing throw NullPointerException.
     */
    @Override
    public final boolean restore(File file, ContentResolver contentResolver, Uri uri) {
        AppController logger = BackupManager.logger;
        BackupSource tabStack = new BackupSource(contentResolver, uri, file);
        Dict kvsDict = ViewUtils2.readDict(tabStack);
        MultiKindHolder mkh = dbExecutor.submit(new app.autofill.BackgroundTask(this, 4, kvsDict));
        Boolean successBoxed = (Boolean)mkh.takeValue();
        return successBoxed;
    }
    
    /**
     * Exports rather than checks: a dict built by a query task on dbExecutor is written to file,
     * and the write's result is returned.
     */
    @Override
    public final boolean validate(File file) {
        MultiKindHolder mkh = dbExecutor.submit(new QueryTask(this, 1));
        Dict kvsDict = (Dict)mkh.takeValue();
        boolean wrote = ViewUtils2.writeDict(file, kvsDict);
        return wrote;
    }
    
    @Override
    public final String getName() {
        return "bookmarks";
    }
}

/*
 * Callable that writes one bookmark element through the owning BookmarkDatabase's prepared
 * statements. A null id inserts a new row; otherwise the row with that id is updated. Both paths
 * bind the same twelve fields in the same order through MultiStore, joining the labels into one
 * string with joinIds. Both then mark the database modified and return the row id, either the new
 * one or the existing one.
 */
package app.bookmark;

import app.gesture.MultiStore;

import java.util.LinkedList;
import java.util.concurrent.Callable;

public final class SaveElementTask implements Callable<Object> {
    public final BookmarkDatabase origin;
    public final Long id;
    public final String type;
    public final String guid;
    public final String title;
    public final String url;
    public final String description;
    public final Integer position;
    public final Long addTime;
    public final Long updateTime;
    public final Boolean permanent;
    public final Long parentId;
    public final LinkedList labels;
    public final String extra;
    /**
     * The in-memory object that is registered in the owner's id and guid caches after an insert.
     * Updates leave both caches untouched.
     */
    public final BookmarkItem element;

    public SaveElementTask(BookmarkDatabase origin, Long id, String type, String guid, String title, String url, String description, Integer position, Long addTime, Long updateTime, Boolean permanent, Long parentId, LinkedList labels, String extra, BookmarkItem element) {
        this.origin = origin;
        this.id = id;
        this.type = type;
        this.guid = guid;
        this.title = title;
        this.url = url;
        this.description = description;
        this.position = position;
        this.addTime = addTime;
        this.updateTime = updateTime;
        this.permanent = permanent;
        this.parentId = parentId;
        this.labels = labels;
        this.extra = extra;
        this.element = element;
    }

    @Override
    public final Object call() {
        Long ret = this.id;
        MultiStore cursor;
        BookmarkDatabase originDB = this.origin;
        if (ret == null) {
            // The bind calls take no index, so values go to parameters in call order. Reordering
            // them would move a value into the wrong column of the insert statement.
            cursor = new MultiStore(originDB.insertElementStatement);
            cursor.bindString(this.type);
            cursor.bindString(this.guid);
            cursor.bindString(this.title);
            cursor.bindString(this.url);
            cursor.bindString(this.description);
            cursor.bindInt(this.position);
            cursor.bindLong(this.addTime);
            cursor.bindLong(this.updateTime);
            cursor.bindBoolean(this.permanent);
            cursor.bindLong(this.parentId);
            cursor.bindString(BookmarkDatabase.joinIds(this.labels));
            cursor.bindString(this.extra);
            ret = cursor.executeInsert();
            // Stores the element under its newly generated id and under its guid, so the owner's
            // two caches match the inserted row.
            MultiStore cache = originDB.idCache;
            cache.putCached(ret, this.element);
            originDB.guidCache.putCached(this.guid, this.element);
        } else {
            cursor = new MultiStore(originDB.updateElementStatement);
            cursor.bindString(this.type);
            cursor.bindString(this.guid);
            cursor.bindString(this.title);
            cursor.bindString(this.url);
            cursor.bindString(this.description);
            cursor.bindInt(this.position);
            cursor.bindLong(this.addTime);
            cursor.bindLong(this.updateTime);
            cursor.bindBoolean(this.permanent);
            cursor.bindLong(this.parentId);
            cursor.bindString(BookmarkDatabase.joinIds(this.labels));
            cursor.bindString(this.extra);
            // The existing id is bound last, as the thirteenth parameter, after the twelve field
            // values.
            cursor.bindLong(ret);
            cursor.execute();
        }
        originDB.setModified(true);
        return ret;
    }
}

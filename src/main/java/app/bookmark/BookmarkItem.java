/*
 * Base type for entries of the bookmark tree, holding the stored columns of one row plus its child
 * links. Subclasses supply the type name, icon binding and the extra fields for XML and JSON
 * output. This class handles saving, JSON export, deletion and display titles. Saving fills in
 * missing timestamps and hands the current field values to a SaveElementTask on the database
 * executor, with a ParentChangeCallback as its waiter. Deletion sets a flag that makes every later
 * save return early.
 */
package app.bookmark;

import com.seldetra.sleipnir.FilteredImageView;

import app.appcache.ResultCallback;
import app.media.AppController;
import app.json.Dict;
import app.json.DictArray;
import app.json.ParseException;
import util.SwipeDirections;
import androidx.collection.LruCache;
import app.parser.JsonParser;
import app.adblock.BackgroundTask;
import app.ui.DispatchRunnable;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

public abstract class BookmarkItem {
  public static final AppController inflater = AppController.INSTANCE;

  /**
   * Null for an item not yet stored; delete sets it back to null after queuing the row removal.
   */
  public Long id;
  public final String guid;
  public final String comment;
  public Integer sortKey;
  public final Boolean permanent;
  public final String extraJson;
  public String name;
  public String url;
  public Integer position;
  public Long visitCount;
  public Long addTime;
  public Long lastUpdateTime;
  public Long parentId;
  public LinkedList children;
  /**
   * Once true, saveInternal returns without doing anything.
   */
  public boolean deleting = false;
  /**
   * Keeps the parent id only when the item was built with an id, so a new unsaved item starts with
   * null here even when parentId is set.
   */
  public Long parentIdOrNull;

  public BookmarkItem(
    Long id_,
    String guid_,
    String name_,
    String url_,
    String comment_,
    Integer sortKey_,
    Long addTime_,
    Long lastUpdateTime_,
    Boolean permanent_,
    Long parentId_,
    LinkedList children_,
    String extraJson_,
    Integer position_,
    Long visitCount_
  ) {
    id = id_;
    // A missing guid is replaced by a fresh FileUtils.newGuid value wrapped in braces, the same
    // braced form as the fixed guids in getTitle.
    guid = guid_ == null ? '{' + FileUtils.newGuid() + '}' : guid_;
    name = name_;
    url = url_;
    comment = comment_;
    sortKey = sortKey_;
    addTime = addTime_;
    lastUpdateTime = lastUpdateTime_;
    permanent = permanent_;
    parentId = parentId_;
    children = children_;
    extraJson = extraJson_;
    position = position_;
    visitCount = visitCount_;
    parentIdOrNull = id == null ? null : parentId_;
  }

  public abstract String getTypeName();

  public abstract void bindIcon(FilteredImageView icon, LruCache iconCallback);

  public abstract boolean writeXml(DictArray dictArray);

  public abstract boolean writeFields(Dict vals);

  /**
   * Maps a sort mode to a comparator. Mode 0, or any mode whose SwipeDirections.ordinal falls
   * outside 1 to 8, gives null, and callers skip sorting on null. Ordinals 1 to 7 pick the
   * comparator with the same code, and ordinal 8 picks code 0.
   */
  public static BookmarkComparator comparatorFor(int i) {
    if (i != 0) {
      switch (SwipeDirections.ordinal(i)) {
        case 1:
          return new BookmarkComparator(1);
        case 2:
          return new BookmarkComparator(2);
        case 3:
          return new BookmarkComparator(3);
        case 4:
          return new BookmarkComparator(4);
        case 5:
          return new BookmarkComparator(5);
        case 6:
          return new BookmarkComparator(6);
        case 7:
          return new BookmarkComparator(7);
        case 8:
          return new BookmarkComparator(0);
      }
    }
    return null;
  }

  public void save(BookmarkDatabase database, boolean force) {
    saveInternal(database, force, null);
  }

  public final void saveInternal(BookmarkDatabase database, boolean force, /* Nullable */ final BackgroundTask task) {
    if (deleting) return;
    // The update time becomes now when forced or never set, and a missing add time copies it; a
    // new item with both null and force false gets the same value in both.
    if (force || lastUpdateTime == null) lastUpdateTime = System.currentTimeMillis();
    if (addTime == null) addTime = lastUpdateTime;

    SaveElementTask saveElementTask = new SaveElementTask(
      database,
      id,
      getTypeName(),
      guid,
      name,
      url,
      comment,
      sortKey,
      addTime,
      lastUpdateTime,
      permanent,
      parentId,
      children,
      extraJson,
      this
    );
    // ParentChangeCallback, built from this item, the optional task, the database and the force
    // flag, is set as the waiter on the submitted SaveElementTask.
    database.dbExecutor.submit(saveElementTask).setWaiter(new ParentChangeCallback(this, task, database, force));
  }

  public void saveAsync(boolean force) {
    saveWithCallback(force, null);
  }

  public final void saveWithCallback(boolean force, final /* Nullable */ BackgroundTask task) {
    saveInternal(BookmarkStore.DATABASE, force, task);
  }

  public abstract void onDeleted();

  /**
   * Puts an entry under this item's guid into root. The entry starts from the parsed extraJson
   * when present, so stored extra keys carry over, and then gets the shared keys. Times are
   * written in whole seconds, so an addTime of 90500 ms becomes 90. Returns the subclass's
   * writeFields result, or false on IllegalStateException or ParseException.
   */
  public final boolean writeToJsonInternal(Dict root) {
    try {
      Dict info;
      if (extraJson == null) {
        info = new Dict();
      } else {
        info = JsonParser.create(new StringReader(extraJson)).parseObject();
      }

      root.put(guid, info);
      info.putString("type", getTypeName());
      info.putString("name", name);
      info.putNumber("addtime", addTime / 1000);
      info.putNumber("lastupdatetime", lastUpdateTime / 1000);
      info.putNumber("permanent", permanent ? 1 : 0);

      // omit null values
      if (comment != null) info.putString("comment", comment);

      return writeFields(info);
    } catch (IllegalStateException | ParseException e) {
      return false;
    }
  }

  /**
   * Clears the image, color filter and background before bindIcon, so a reused view does not show
   * the previous item's picture.
   */
  public final void loadIcon(final FilteredImageView icon, final LruCache iconCallback) {
    icon.setImageDrawable(null);
    icon.setDefaultColorFilterFromAttr(0);
    ViewUtils.setBackgroundCompat(icon, null);

    bindIcon(icon, iconCallback);
  }

  public final void delete() {
    // Permanent items and items without an id are left untouched.
    if (permanent || id == null) return;

    // Set before the children are handled, so any save reached during the deletion returns early.
    deleting = true;

    // Each item in the list that reorder returns for this item gets its onDeleted hook.
    for (BookmarkItem child : (ArrayList<BookmarkItem>) BookmarkStore.DATABASE.reorder(this, 0, null).takeValue()) {
      child.onDeleted();
    }

    if (parentId != null) {
      BookmarkStore.DATABASE.removeById(parentId).setWaiter(new ResultCallback(1, this));
    }
    final BookmarkDatabase database = BookmarkStore.DATABASE;
    database.dbExecutor.execute(new DispatchRunnable(
      database, id, 5, false
    ));
    // Cleared only after the removal task was built with the old id; a second delete call then
    // returns at once.
    id = null;
  }

  /**
   * A fixed set of reserved guids show localized resource strings instead of their stored name;
   * any other guid shows name as stored, which may be null.
   */
  public final String getTitle() {
    if (guid.equals("{00000000-0000-0000-1000-000000000001}")) {
      return AppUtils.appContext.getString(2131820910);
    } else if (guid.equals("{00000000-0000-0000-2000-000000000001}")) {
      return AppUtils.appContext.getString(2131820968);
    } else if (guid.equals("{00000000-0000-0000-1000-000000000003}")) {
      return AppUtils.appContext.getString(2131821398);
    } else if (guid.equals("{00000000-0000-0000-1000-000000000004}")) {
      return AppUtils.appContext.getString(2131820659);
    } else if (guid.equals("{00000000-0000-0000-3000-000000000002}")) {
      return AppUtils.appContext.getString(2131820949);
    } else if (guid.equals("{00000000-0000-0000-3000-000000000001}")) {
      return AppUtils.appContext.getString(2131821239);
    } else if (guid.equals("{A92EE00C-1090-4902-823C-6B157A87FE17}")) {
      return AppUtils.appContext.getString(2131820595);
    } else if (guid.equals("{451F7E52-9303-4E50-A5F3-9417E98E8AD0}")) {
      return AppUtils.appContext.getString(2131821401);
    } else {
      return name;
    }
  }
}

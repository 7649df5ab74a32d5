/*
 * Represents a bookmark entry of type "item" that points at a URL and can belong to labels. It
 * serializes its URL and the GUIDs of its labels, and loads its icon from the history database's
 * favicon store. It changes label links and access statistics by submitting work to the bookmark
 * database executor.
 */
package app.bookmark;

import app.adblock.MultiKindHolder;
import app.autofill.BackgroundTask;
import app.autofill.UpdateRunnable;
import androidx.collection.LruCache;
import app.json.Dict;
import app.json.DictArray;
import app.json.ParseException;
import app.json.DictString;
import app.favicon.DatabaseHolder;
import app.favicon.HistoryDatabase;
import app.favicon.HistoryItem;
import app.media.AppController;
import com.seldetra.sleipnir.FilteredImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class ListItem extends BookmarkItem {
	public static final int DEFAULT_INDEX = 0;
	
	public ListItem(Long id, String guid, String title, String url, String description, Integer sortKey, Long updateTime, Long createTime, Boolean visible, Long folderId, LinkedList children, String customIcon, Integer accessCount, Long lastVisit) {
		super(id, guid, title, url, description, sortKey, updateTime, createTime, visible, folderId, children, customIcon, accessCount, lastVisit);
	}
	
	@Override
	public final String getTypeName() {
		return "item";
	}
	
	@Override
	public final void onDeleted() {
		this.delete();
	}
	
	@Override
	public final boolean writeFields(Dict dict) {
		try {
			String uriField = "uri";
			dict.putString(uriField, this.url);
			DictArray labelsList = new DictArray();
			AppController app = BookmarkDatabase.LOGGER;
			BookmarkDatabase db = BookmarkStore.DATABASE;
			ListItem self = this;
			// BackgroundTask kind 3 for this item yields a map whose values are the labels it
			// belongs to. ItemListAdapter uses the same query for its ticked ids.
			MultiKindHolder task = db.dbExecutor.submit(new BackgroundTask(db, 3, self));
			HashMap labelMap = (HashMap)task.takeValue();
			Iterator it = labelMap.values().iterator();
			while (it.hasNext()) {
				BookmarkLabel label = (BookmarkLabel)it.next();
				String guid = label.guid;
				DictString labelEntry = new DictString(guid);
				labelsList.add(labelEntry);
			}
			String labelKey = "label";
			dict.put(labelKey, labelsList);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
	
	@Override
	public final boolean writeXml(DictArray arr) {
		String guide = this.guid;
		DictString entry = new DictString(guide);
		arr.add(entry);
		return true;
	}
	
	@Override
	public final void bindIcon(FilteredImageView icon, LruCache listener) {
		String[] columns = HistoryDatabase.HISTORY_COLUMNS;
		HistoryDatabase db = DatabaseHolder.database;
		String pageUrl = this.url;
		// The favicon is looked up by the page URL, which is also passed on to applyFavicon.
		MultiKindHolder future = db.getFavicon(pageUrl);
		HistoryItem.applyFavicon(icon, future, pageUrl, listener);
	}
	
	/** Adds this item to the label labelId, through addToLabel. */
	public final void removeChild(Long labelId) {
		AppController app = BookmarkDatabase.LOGGER;
		BookmarkDatabase db = BookmarkStore.DATABASE;
		Long self = this.id;
		db.addToLabel(labelId, self);
	}
	
	/** Takes this item out of the label targetId (LabelItemCommitTask kind 1 deletes the link). */
	public final void attachTo(Long targetId) {
		AppController app = BookmarkDatabase.LOGGER;
		BookmarkDatabase db = BookmarkStore.DATABASE;
		Long itemId = this.id;
		Long labelId = targetId;
		LabelItemCommitTask task = new LabelItemCommitTask(db, labelId, itemId, 1);
		db.dbExecutor.execute(task);
	}
	
	public final boolean isPlaceholder() {
		// True only when both name and url are exactly "-". name must be non-null, or the equals
		// call throws NullPointerException.
		return this.name.equals("-") && this.url.equals("-");
	}
	
	public final void recordAccess() {
		// The position field carries the access count here. A null count is treated as 0, so null
		// becomes 1 and 4 becomes 5.
		Integer accessCount = this.position;
		int current = 0;
		if (accessCount != null) {
			current = accessCount;
		}
		++current;
		this.position = current;
		// visitCount receives the current time in milliseconds.
		Long ts = System.currentTimeMillis();
		this.visitCount = ts;
		AppController app = BookmarkDatabase.LOGGER;
		BookmarkDatabase db = BookmarkStore.DATABASE;
		String bookmarkId = this.guid;
		// Persists the new count and the same timestamp, keyed by GUID. The in-memory fields are
		// already updated before this write is queued.
		db.dbExecutor.execute(new UpdateRunnable(db, bookmarkId, this.position, ts, 1));
	}
}

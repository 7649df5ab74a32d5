package app.bookmark;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.tab.TabManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.dialog.AlertDialogBuilder;
import app.media.AppController;
import app.media.Constants;
import app.dialog.AlertParams;
import androidx.collection.LruCache;
import app.json.Dict;
import app.json.DictArray;
import app.json.ParseException;

/**
 * Represents a bookmark folder. Folders hold bookmarks and other folders.
 */
public final class FolderItem extends BookmarkItem
{
	public FolderItem(Long rowId, String guid, String categoryName,
			String linkUrl, String linkTitle, Integer sequenceNumber,
			Long createdTime, Long lastModified, Boolean isPermanent,
			Long categoryId, LinkedList<Long> childIds,
			String pinnedText, Integer storageType, Long metaVersion)
	{
		super(rowId, guid, categoryName, linkUrl, linkTitle,
				sequenceNumber, createdTime, lastModified, isPermanent,
				categoryId, childIds, pinnedText, storageType, metaVersion);
	}

	@Override
	public String getTypeName()
	{
		return "folder";
	}

	/**
	 * Shows the edit dialog with an optional explicit parent override.
	 *
	 * @param explicitParent if non-null, use this as the parent;
	 *                       if null, use the item's categoryId
	 * @param onUpdated      callback to run after update
	 */
	public void showEditDialog(final FolderItem explicitParent,
			final Runnable onUpdated)
	{
		// Permanent folders are never edited; no dialog is shown.
		if (permanent) return;

		final AppController context = inflater;
		final android.view.View layout = context.inflateView(2131492906);
		final EditText nameView = (EditText)layout.findViewById(2131296696);
		nameView.setText(name);
		final Spinner spinner = (Spinner)layout.findViewById(2131296550);

		final BookmarkDatabase store = BookmarkStore.DATABASE;
		// The spinner tree is built from the folder returned by QueryTask mode 6 plus this folder.
		final FolderItem[] treeList = {
				(FolderItem)store.dbExecutor.submit(new QueryTask(store, 6)).takeValue(), this };

		// Pre-select the proper parent
		Long initialCatId;
		if (explicitParent != null) initialCatId = explicitParent.id;
		else initialCatId = parentId;

		final BookmarkSpinnerAdapter spinnerAdp = new BookmarkSpinnerAdapter(0);
		spinnerAdp.populateSpinner(spinner, initialCatId, Arrays.asList(treeList));

		AlertDialogBuilder dlg = new AlertDialogBuilder(context.currentActivity());
		// A null id means the folder is not saved yet. That picks the title and leaves out the
		// neutral button.
		dlg.setTitle(this.id == null ? 2131820742 : 2131820832);
		((AlertParams)dlg.params).view = layout;

		dlg.setPositiveButton(android.R.string.ok,
				new BookmarkDialogListener(this, nameView, spinnerAdp, spinner, onUpdated));
		dlg.setNegativeButton(android.R.string.cancel, null);
		if (this.id != null) {
			// Neutral opens the DialogClickAction action 0 confirmation, with onUpdated passed
			// along as payload.
			dlg.setNeutralButton(2131820765,
					new DialogClickAction(this, 0, onUpdated));
		}
		dlg.show();
	}

	@Override
	public final void onDeleted()
	{
		delete();
	}

	@Override
	public boolean writeFields(Dict xmlData)
	{
		return true;
	}

	@Override
	public final boolean writeXml(DictArray children)
	{
		// The dict is added before it is filled, so it stays in children even when writing fails.
		Dict itemData = new Dict();
		children.add(itemData);
		return matchesQuery(itemData);
	}

	@Override
	public final void bindIcon(FilteredImageView view, LruCache spec)
	{
		// One fixed guid gets its own icon; every other folder gets the default.
		view.setImageResource(guid.equals("{00000000-0000-0000-1000-000000000003}") ? 2131230941 : 2131230999);
		view.setAlpha(0.54F);
	}

	/**
	 * Loads the children in the configured sort order. In the root folder,
	 * the two special folders are left out while they are empty.
	 */
	public ArrayList<BookmarkItem> listChildren()
	{
		// The sort field comes from the stored folderSortOrder preference.
		final int fieldIndex = StringUtils.parseSortMode(Constants.defaultInstance.folderSortOrder.getValue());
		final BookmarkDatabase db = BookmarkStore.DATABASE;
		final ArrayList<BookmarkItem> items =
				(ArrayList<BookmarkItem>)db.reorder(this, fieldIndex, children).takeValue();
		// Only the folder with this guid filters its children.
		if (!guid.equals("{00000000-0000-0000-1000-000000000001}")) return items;
		final util.BackgroundExecutor dbExec = db.dbExecutor;
		FolderItem diffItem = (FolderItem)dbExec.submit(new QueryTask(db, 6)).takeValue();
		// indexOf returns -1 when the folder is not among the children, and nothing is removed.
		int postion = items.indexOf(diffItem);
		if (postion >= 0) {
			final ArrayList<BookmarkItem> diffKids =
					(ArrayList<BookmarkItem>)db.reorder(diffItem, 0, null).takeValue();
			if (diffKids.isEmpty()) items.remove(postion);
		}
		final FolderItem lastItem = (FolderItem)dbExec.submit(new QueryTask(db, 7)).takeValue();
		postion = items.indexOf(lastItem);
		if (postion >= 0) {
			final ArrayList<BookmarkItem> subs =
					(ArrayList<BookmarkItem>)db.reorder(lastItem, 0, null).takeValue();
			if (subs.isEmpty()) items.remove(postion);
		}
		return items;
	}

	/**
	 * Opens every bookmark of this folder and its subfolders.
	 */
	public void applySync()
	{
		// Depth first: a subfolder is fully opened before later siblings. Non-folder children are
		// cast to ListItem, so any other type throws.
		for (BookmarkItem cur : listChildren())
		{
			if (cur.getTypeName().equals("folder")) {
				((FolderItem)cur).applySync();
				continue;
			}
			ListItem entry = (ListItem)cur;
			// The access is recorded before the tab opens.
			entry.recordAccess();
			TabManager.instance.openUrlInCurrentOrNewTab(entry.url);
		}
	}

	/*
	 * Writes the children under this folder's guid; false when any
	 * child fails or the data cannot be written
	 */
	public final boolean matchesQuery(Dict query)
	{
		try
		{
			// The array is put under guid before it is filled. The first failing child returns
			// false and leaves a partly filled array.
			DictArray q = new DictArray();
			query.put(guid, q);
			for (BookmarkItem cur : (ArrayList<BookmarkItem>)BookmarkStore.DATABASE
					.reorder(this, 1, children).takeValue())
			{
				if (!cur.writeXml(q)) return false;
			}
			return true;
		}
		catch (ParseException e) {}
		return false;
	}

	/** Recursively collects this folder and its subfolders with their depths, skipping excluded ones. */
	public final void collectFolders(ArrayList<FolderItem> out, ArrayList<Integer> depths, int depth, List<BookmarkItem> excludeIds)
	{
		// This folder is added before its subfolders, so out is in preorder and depths[i] always
		// belongs to out[i].
		out.add(this);
		depths.add(Integer.valueOf(depth));
		for (BookmarkItem cur : listChildren())
		{
			if (!cur.getTypeName().equals("folder")) continue;
			FolderItem folder = (FolderItem)cur;
			// An excluded folder is skipped together with its whole subtree. This folder itself is
			// always added, even when it is in excludeIds.
			if (excludeIds != null && excludeIds.contains(cur)) continue;
			folder.collectFolders(out, depths, depth + 1, excludeIds);
		}
	}
}

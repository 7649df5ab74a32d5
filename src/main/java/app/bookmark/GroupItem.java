/*
 * A bookmark group node that lists its children, exports them and edits itself. loadChildren asks
 * the database to order the stored child ids by field index 1, and the other methods build on it.
 * matchesQuery and writeXml recurse into a nested Dict and DictArray, and collectGroupTree walks
 * groups and labels with depths for a picker. The edit dialog's OK button goes to
 * DialogResultHandler action 0. Its delete button goes to DialogClickAction action 1.
 */
package app.bookmark;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;

import java.util.ArrayList;
import java.util.LinkedList;

import app.dialog.AlertDialogBuilder;
import app.adblock.MultiKindHolder;
import app.media.AppController;
import app.dialog.AlertParams;
import androidx.collection.LruCache;
import app.json.Dict;
import app.json.DictArray;
import app.json.ParseException;

/**
 * Represents a bookmark group. Groups hold labels and other groups.
 */
public final class GroupItem extends BookmarkItem
{
	public GroupItem(Long rowId, String guid, String categoryName,
			String linkUrl, String linkTitle, Integer sequenceNumber,
			Long createdTime, Long lastModified, Boolean isPermanent,
			Long categoryId, LinkedList<Long> childIds,
			String pinnedText, Integer storageType, Long metaVersion)
	{
		super(rowId, guid, categoryName, linkUrl, linkTitle,
				sequenceNumber, createdTime, lastModified, isPermanent,
				categoryId, childIds, pinnedText, storageType, metaVersion);
	}

	/**
	 * Gives the root group first, then only its direct children of type "group"; deeper groups are
	 * not included. Both lookups block on takeValue.
	 */
	public static ArrayList<GroupItem> collectGroups()
	{
		BookmarkDatabase store = BookmarkStore.DATABASE;
		GroupItem rootFolder = (GroupItem)store.getLabelsAsync().takeValue();
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		groups.add(rootFolder);
		for (BookmarkItem cur : (ArrayList<BookmarkItem>)rootFolder.loadChildren().takeValue())
		{
			if (cur.getTypeName().equals("group"))
				groups.add((GroupItem)cur);
		}
		return groups;
	}

	@Override
	public String getTypeName()
	{
		return "group";
	}

	/**
	 * A null id marks an unsaved group: it gets the other title and no delete button.
	 */
	public void showEditDialog(Runnable onUpdated)
	{
		final AppController context = inflater;
		final android.view.View layout = context.inflateView(2131492922);
		final TextView nameView = (EditText)layout.findViewById(2131296696);
		nameView.setText(name);
		AlertDialogBuilder dlg = new AlertDialogBuilder(context.currentActivity());
		dlg.setTitle(this.id == null ? 2131820744 : 2131820835);
		((AlertParams)dlg.params).view = layout;
		dlg.setPositiveButton(android.R.string.ok,
				new DialogResultHandler(this, nameView, onUpdated, 0));
		dlg.setNegativeButton(android.R.string.cancel, null);
		if (this.id != null)
		{
			dlg.setNeutralButton(2131820765,
					new DialogClickAction(this, 1, onUpdated));
		}
		dlg.show();
	}

	@Override
	public final void onDeleted()
	{
		// Groups do nothing on this callback except report it through throwIfDebug.
		AppController.throwIfDebug("onParentPurged should never be called");
	}

	@Override
	public boolean writeFields(Dict xmlData)
	{
		return true;
	}

	@Override
	public final boolean writeXml(DictArray children)
	{
		// The new Dict is added before it is filled, so it stays in children even when writing
		// fails.
		Dict itemData = new Dict();
		children.add(itemData);
		return matchesQuery(itemData);
	}

	@Override
	public final void bindIcon(FilteredImageView view, LruCache spec)
	{
		view.setImageResource(2131230999);
		view.setAlpha(0.54F);
	}

	/**
	 * Returns a holder; callers call takeValue to get the ordered list.
	 */
	public final MultiKindHolder loadChildren()
	{
		return BookmarkStore.DATABASE
				.reorder(this, 1, children);
	}

	/*
	 * Writes the children under this group's guid; false when any
	 * child fails or the data cannot be written
	 */
	public final boolean matchesQuery(Dict query)
	{
		try
		{
			DictArray q = new DictArray();
			// Produces {guid: [child entries]}. The first child returning false stops the loop
			// with false, and a ParseException also yields false.
			query.put(guid, q);
			for (BookmarkItem cur : (ArrayList<BookmarkItem>)loadChildren().takeValue())
			{
				if (!cur.writeXml(q)) return false;
			}
			return true;
		}
		catch (ParseException e) {}
		return false;
	}

	/** Recursively collects groups and labels for group picker. */
	public final void collectGroupTree(ArrayList<BookmarkItem> out, ArrayList<Integer> depths, int depth)
	{
		// The group itself is not added. Example: calling with depth 0 on a group holding group A,
		// which holds label B, gives out [A, B] and depths [0, 1].
		for (BookmarkItem cur : (ArrayList<BookmarkItem>)loadChildren().takeValue())
		{
			String typeName = cur.getTypeName();
			if (!typeName.equals("group") && !typeName.equals("label")) continue;
			out.add(cur);
			depths.add(Integer.valueOf(depth));
			if (typeName.equals("group")) {
				((GroupItem)cur).collectGroupTree(out, depths, depth + 1);
			}
		}
	}
}

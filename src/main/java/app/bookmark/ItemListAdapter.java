/*
 * Shows every label as a checkable row for one bookmark item, and renders that item's ticked
 * labels as views. The constructor loads all labels and the ids of the labels already linked to
 * parent, both through the bookmark database executor. checkedIds then tracks the current ticks,
 * while initialCheckedIds keeps the starting set. Row clicks go to an ActionClickListener built
 * with this adapter. fillLayout lists the labels in checkedIds and shows a placeholder text when
 * none remain.
 */
package app.bookmark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adblock.MultiKindHolder;
import app.autofill.ActionClickListener;
import app.autofill.BackgroundTask;
import app.media.AppController;
import app.http.AppUtils;
import com.google.android.material.color.MaterialColors;
import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ItemListAdapter extends BaseAdapter {
	public final ListItem parent;
	public final ArrayList items;
	public final HashSet checkedIds;
	public final HashSet initialCheckedIds;
	public final HashSet pendingAdds = new HashSet();
	public final HashSet pendingRemoves = new HashSet();
	
	public ItemListAdapter(ListItem parent) {
		this.parent = parent;
		AppController app = BookmarkDatabase.LOGGER;
		BookmarkDatabase db = BookmarkStore.DATABASE;
		// QueryTask kind 0 yields the full label list; every element is later cast to
		// BookmarkLabel.
		this.items = (ArrayList)db.dbExecutor.submit(new QueryTask(db, 0)).takeValue();
		MultiKindHolder task = db.dbExecutor.submit(new BackgroundTask(db, 3, parent));
		// The map is keyed by label id, and only its keys are used here.
		HashMap labelRows = (HashMap)task.takeValue();
		Set labelIds = labelRows.keySet();
		this.checkedIds = new HashSet(labelIds);
		// A separate copy, so ticking or unticking rows changes checkedIds without touching the
		// starting snapshot.
		this.initialCheckedIds = new HashSet(this.checkedIds);
	}
	
	public static void fillLayout(ItemListAdapter adapter, LinearLayout layout) {
		layout.removeAllViews();
		// HashSet order is unspecified, so label views may appear in any order.
		Iterator idIterator = adapter.checkedIds.iterator();
		while (idIterator.hasNext()) {
			Long id = (Long)idIterator.next();
			AppController app = BookmarkDatabase.LOGGER;
			BookmarkDatabase db = BookmarkStore.DATABASE;
			// The value taken from removeById is used as the BookmarkLabel for this id.
			MultiKindHolder task = db.removeById(id);
			BookmarkLabel label = (BookmarkLabel)task.takeValue();
			// The two built-in labels are not listed
			if (!label.guid.equals("{00000000-0000-0000-3000-000000000002}") && !label.guid.equals("{00000000-0000-0000-3000-000000000001}")) {
				label.addLabelView(layout);
			}
		}
		int childCount = layout.getChildCount();
		// This is also true when every checked label was one of the two built-in ones.
		if (childCount == 0) {
			TextView text = new TextView(layout.getContext());
			text.setText(R.string.bookmark_no_label);
			Context ctx = layout.getContext();
			// Uses the theme's colorOnSurface, and falls back to the given app color when the
			// theme does not define it.
			int color = MaterialColors.getColor(ctx, com.google.android.material.R.attr.colorOnSurface, AppUtils.getColor(2131099703));
			text.setTextColor(color);
			float fontSize = 14.0F;
			text.setTextSize(fontSize);
			// -2 is WRAP_CONTENT for both width and height.
			layout.addView(text, -2, -2);
		}
	}
	
	@Override
	public final int getCount() {
		return this.items.size();
	}
	
	@Override
	public final Object getItem(int pos) {
		return this.items.get(pos);
	}
	
	@Override
	public final long getItemId(int pos) {
		return (long)pos;
	}
	
	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = BookmarkItem.inflater.inflateViewWithParent(R.layout.bookmark_checklist_row, parent);
		}
		BookmarkItem bookmarkItem = (BookmarkLabel)this.items.get(pos);
		FilteredImageView iconView = (FilteredImageView)view.findViewById(R.id.image_label_icon);
		bookmarkItem.loadIcon(iconView, null);
		TextView labelText = (TextView)view.findViewById(R.id.text_bookmark_title);
		String title = bookmarkItem.getTitle();
		labelText.setText(title);
		CompoundButton checkBox = (CheckBox)view.findViewById(R.id.checkbox_bookmark_checked);
		// The checkbox state is set on every bind from checkedIds, so a recycled row never keeps
		// another label's tick.
		boolean isChecked = this.checkedIds.contains(bookmarkItem.id);
		checkBox.setChecked(isChecked);
		// A new listener is attached on each bind, tied to this row's checkbox and label.
		ActionClickListener clickListener = new ActionClickListener(this, checkBox, bookmarkItem, 1);
		view.setOnClickListener(clickListener);
		return view;
	}
}

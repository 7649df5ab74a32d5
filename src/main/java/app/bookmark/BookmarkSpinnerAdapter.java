/*
 * One adapter class serves three lists, chosen by mode. Mode 0 is a folder picker filled by
 * populateSpinner, mode 1 is a label tree built from getLabelsAsync in the constructor, and mode 2
 * lists the entries of a label in a FenrirfsEditInLabelActivity and is filled by reload. The
 * source field changes meaning with the mode. In modes 0 and 1 it holds per-row indent depths
 * parallel to items; in mode 2 it is the activity, whose selectedItems set the check boxes.
 * Drop-down rows in modes 0 and 1 indent their icons 24 dp per depth level.
 */
package app.bookmark;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;

import app.media.BaseActivity;
import app.media.Constants;
import app.autofill.BackgroundTask;
import app.http.AppUtils;
import app.http.StringPref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

//========================================
//　Adapters
//========================================
public final class BookmarkSpinnerAdapter extends BaseAdapter {
  /**
   * The get and view methods treat any value other than 0 and 1 as mode 2.
   */
  public final int mode;
  /**
   * Rows in display order; in modes 0 and 1 the depth of entry i sits at index i of source, so the
   * two lists must change together.
   */
  public ArrayList items;
  public final Object source;

  public BookmarkSpinnerAdapter(int mode) {
    super();
    this.mode = mode;
    switch (mode) {
      default:
        items = new ArrayList();
        source = new ArrayList();

        break;
      case 1:
        items = new ArrayList();
        final ArrayList tmpIndents = new ArrayList();
        source = tmpIndents;

        ((GroupItem) BookmarkStore.DATABASE.getLabelsAsync().takeValue()).collectGroupTree(items, tmpIndents, 0);
    }
  }

  public BookmarkSpinnerAdapter(FenrirfsEditInLabelActivity ctx) {
    super();
    mode = 2;

    source = ctx;
    // Starts empty and stays so until reload replaces it with the label's entries.
    items = new ArrayList();
  }

  @Override
  public final int getCount() {
    switch (mode) {
      default:
        return items.size();
      case 1:
        return items.size();
      case 0:
        return items.size();
    }
  }

  @Override
  public final Object getItem(final int position) {
    switch (mode) {
      default:
        return (ListItem) items.get(position);
      case 1:
        return (BookmarkItem) items.get(position);
      case 0:
        return (FolderItem) items.get(position);
    }
  }

  @Override
  public final long getItemId(final int position) {
    switch (mode) {
      default:
        // Mode 2 uses the row position as its id, while modes 0 and 1 use the stored item id.
        return position;
      case 1:
        return ((BookmarkItem) items.get(position)).id;
      case 0:
        return ((FolderItem) items.get(position)).id;
    }
  }

  @Override
  public View getDropDownView(final int position, View row, final ViewGroup parent) {
    switch (mode) {
      default:
        // Mode 2 keeps BaseAdapter's default drop-down view, which is built by getView.
        return super.getDropDownView(position, row, parent);
      case 1:
        if (row == null) {
          row = BookmarkItem.inflater.inflateViewWithParent(2131493087, parent);
        }
        ((TextView) row.findViewById(R.id.title)).setText(((BookmarkItem) items.get(position)).getTitle());

        FilteredImageView iconView = (FilteredImageView) row.findViewById(R.id.icon);
        iconView.setVisibility(View.VISIBLE);
        ((BookmarkItem) items.get(position)).loadIcon(iconView, null);

        final LinearLayout.LayoutParams imageLP = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        final int indent = (Integer) ((ArrayList) source).get(position);
        // Mode 1 indents with the icon's left margin and mode 0 below with left padding; a depth
        // of 2 gives 48 dp either way, converted by dpToPx.
        imageLP.leftMargin = AppUtils.dpToPx(24) * indent;

        break;
      case 0:
        if (row == null) {
          row = BookmarkItem.inflater.inflateViewWithParent(2131493087, parent);
        }
        ((TextView) row.findViewById(R.id.title)).setText(((FolderItem) items.get(position)).getTitle());

        final FilteredImageView folderIconView = (FilteredImageView) row.findViewById(R.id.icon);
        folderIconView.setVisibility(View.VISIBLE);
        ((FolderItem) items.get(position)).loadIcon(folderIconView, null);

        final int depth = (Integer) ((ArrayList) source).get(position);
        // Set on every bind, so a reused row with depth 0 loses any earlier indent.
        folderIconView.setPadding(AppUtils.dpToPx(24) * depth, 0, 0, 0);
    }
    return row;
  }

  @Override
  public final View getView(final int position, View row, final ViewGroup parent) {
    switch (mode) {
      default:
        if (row == null) {
          row = BaseActivity.appState.inflateViewWithParent(2131492959, parent);
        }

        final ListItem item = (ListItem) items.get(position);

        final CheckBox checkBox = row.findViewById(R.id.check_box);
        // Checked exactly when the activity's selectedItems contains this entry, and set again on
        // each reuse.
        checkBox.setChecked(((FenrirfsEditInLabelActivity) source).selectedItems.contains(item));

        FilteredImageView iconView = (FilteredImageView) row.findViewById(R.id.icon);
        item.loadIcon(iconView, null);

        final TextView textView_ = row.findViewById(R.id.text);
        textView_.setText(item.getTitle());

        final LinearLayout layout_ = row.findViewById(R.id.labels_layout);
        // Old label views are removed because rows are reused. Each label that BackgroundTask code
        // 3 returns for this entry is then added, except those with the two fixed guids checked
        // below.
        layout_.removeAllViews();
        final BookmarkDatabase database = BookmarkStore.DATABASE;
        for (BookmarkLabel label : (Collection<BookmarkLabel>) ((HashMap) database.dbExecutor.submit(new BackgroundTask(database, 3, item)).takeValue()).values()) {
          if (!label.guid.equals("{00000000-0000-0000-3000-000000000002}") && !label.guid.equals("{00000000-0000-0000-3000-000000000001}")) label.addLabelView(layout_);
        }

        break;
      case 1:
        if (row == null) {
          row = BookmarkItem.inflater.inflateViewWithParent(2131493089, parent);
        }
        ((TextView) row.findViewById(R.id.title)).setText(((BookmarkItem) items.get(position)).getTitle());

        FilteredImageView iconViewLabel = (FilteredImageView) row.findViewById(R.id.icon);
        iconViewLabel.setVisibility(View.VISIBLE);
        ((BookmarkItem) items.get(position)).loadIcon(iconViewLabel, null);

        break;
      case 0:
        if (row == null) {
          row = BookmarkItem.inflater.inflateViewWithParent(2131493089, parent);
        }
        ((TextView) row.findViewById(R.id.title)).setText(((FolderItem) items.get(position)).getTitle());

        FilteredImageView folderIconView = (FilteredImageView) row.findViewById(R.id.icon);
        folderIconView.setVisibility(View.VISIBLE);
        ((FolderItem) items.get(position)).loadIcon(folderIconView, null);
    }
    return row;
  }

  /**
   * Fills the folder rows from the tree under getAllAsync's value, passing ancestors to
   * collectFolders, then attaches this adapter and selects a start folder. With no parentId, the
   * saved lastFolderId is used, or 0 when none is saved. If that id does not resolve to a folder,
   * the first row is selected.
   */
  public void populateSpinner(final Spinner spinner, Long parentId, final List ancestors) {
    final BookmarkDatabase database = BookmarkStore.DATABASE;
    // Called again after a new folder is made, so the tree is listed afresh.
    items.clear();
    ((ArrayList) source).clear();
    ((FolderItem) database.getAllAsync().takeValue()).collectFolders(items, (ArrayList) source, 0, ancestors);

    // The adapter is attached before setSelection so the position refers to the rows just built.
    spinner.setAdapter(this);
    if (parentId == null) {
      final StringPref lastFolder = Constants.defaultInstance.lastFolderId;
      parentId = ((SharedPreferences) lastFolder.preferences).getLong((String) lastFolder.key, 0L);
    }
    BookmarkItem startFolder = (BookmarkItem) database.removeById(parentId).takeValue();
    spinner.setSelection(startFolder instanceof FolderItem ? items.indexOf(startFolder) : 0);
  }

  /**
   * Replaces the rows with the label's entries from loadEntries. It sorts them by the stored label
   * sort order unless the comparator is null, drops permanent entries, and then notifies the list.
   */
  public void reload() {
    final int labelSortOrder = StringUtils.parseSortMode(Constants.defaultInstance.labelSortOrder.getValue());
    items = (ArrayList) ((FenrirfsEditInLabelActivity) source).label.loadEntries().takeValue();
    final BookmarkComparator comparator = BookmarkItem.comparatorFor(labelSortOrder);
    if (comparator != null) {
      Collections.sort(items, comparator);
    }

    // Walks from the end so each removal leaves unchecked indexes unchanged; with [a, p, q] and p,
    // q permanent, i=2 removes q, i=1 removes p, and i=0 keeps a.
    for (int i = items.size() - 1; i >= 0; i--) {
      if (((ListItem) items.get(i)).permanent) items.remove(i);
    }

    notifyDataSetChanged();
  }
}

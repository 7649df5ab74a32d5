/*
 * Supplies the rows of a bookmark folder list. Normally these are the open folder's children;
 * while the host fragment has a filter query, they are every entry from QueryTask code 3 whose
 * title or url contains that query. applyFilter builds the filtered list that the count, item and
 * row methods read. The host makes a new adapter and calls applyFilter each time it opens a
 * folder.
 */
package app.bookmark;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import app.media.BaseFragment;
import app.http.FileUtils;

import java.util.ArrayList;

public final class BookmarkFilterAdapter extends BaseAdapter {
  public final BookmarkFolderFragment host;
  public final FolderItem root;
  /**
   * Null until applyFilter runs; until then getCount reports 0 and getItem returns null.
   */
  public ArrayList filtered;

  public BookmarkFilterAdapter(final BookmarkFolderFragment host, final FolderItem root_) {
    super();
    this.host = host;
    root = root_;
  }

  public final void applyFilter() {
    final ArrayList result;
    // An empty or null query shows only the open folder's children; any other query searches the
    // whole result of QueryTask code 3, whatever folder is open.
    if (TextUtils.isEmpty(host.filterQuery)) {
      result = root.listChildren();
    } else {
      result = new ArrayList();
      final BookmarkDatabase database = BookmarkStore.DATABASE;
      final ArrayList all = (ArrayList) database.dbExecutor.submit(new QueryTask(database, 3)).takeValue();
      for (int i = 0; i < all.size(); i++) {
        final ListItem child = (ListItem) all.get(i);
        if (FileUtils.contains(child.getTitle(), host.filterQuery) ||
            FileUtils.contains(child.url, host.filterQuery)) result.add(child);
      }
    }
    filtered = result;
    notifyDataSetChanged();
  }

  @Override
  public final int getCount() {
    return filtered == null ? 0 : filtered.size();
  }

  @Override
  public final Object getItem(final int position) {
    return filtered == null || position < 0 ? null : filtered.get(position);
  }

  @Override
  public final long getItemId(final int position) {
    return filtered == null || position < 0 ? 0 : ((BookmarkItem) filtered.get(position)).id;
  }

  @Override
  public final View getView(final int position, View row, final ViewGroup parent) {
    // A reused row keeps its old content, so the icon, side icon and title are all set again on
    // every call.
    if (row == null) {
      row = BaseFragment.appState.inflateViewWithParent(2131492967, parent);
    }

    final BookmarkItem child = (BookmarkItem) filtered.get(position);

    final FilteredImageView iconView = (FilteredImageView) row.findViewById(R.id.icon);
    final View sideView = row.findViewById(R.id.side_icon);
    child.loadIcon(iconView, null);
    // Only entries whose type name is exactly "item" hide the side icon; every other type shows
    // it.
    sideView.setVisibility(child.getTypeName().equals("item") ? View.GONE : View.VISIBLE);

    final TextView title = (TextView) row.findViewById(R.id.text);
    title.setText(child.getTitle());

    return row;
  }
}

/*
 * Runs suggestion queries on Filter's worker thread and hands the resulting cursor back on the UI
 * thread; the owner passed in must be a SuggestionsAdapter, as every method casts to it.
 * performFiltering asks runQuery for rows under the adapter's searchKey and the constraint text,
 * and yields an empty result when the search view is hidden or the query throws; publishResults
 * swaps the new cursor into the adapter.
 */
package app.cursor;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import app.widget.SuggestionsAdapter;

public final class CursorFilter extends Filter {
  public final CursorOwner adapter;

  public CursorFilter(CursorOwner adapter) {
    this.adapter = adapter;
  }

  @Override
  public final CharSequence convertResultToString(Object resultValue) {
    return ((SuggestionsAdapter) adapter).convertToString((Cursor) resultValue);
  }

  @Override
  public final FilterResults performFiltering(CharSequence constraint) {
    Cursor cursor;
    {
      SuggestionsAdapter impl = (SuggestionsAdapter) adapter;
      String text;
      // A null constraint is queried as the empty string.
      if (constraint == null)
        text = "";
      else
        text = constraint.toString();
      // Queries only while the search view and its window are both visible; otherwise no cursor is
      // produced.
      if (impl.searchView.getVisibility() == View.VISIBLE && impl.searchView.getWindowVisibility() == View.VISIBLE) {
        try {
          cursor = impl.runQuery(impl.searchKey, text);
          // getCount makes the cursor do its work here on the filtering thread; a RuntimeException
          // from the query is logged and treated as no results.
          if (cursor != null)
            cursor.getCount();
        } catch (RuntimeException e) {
          Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
          cursor = null;
        }
      } else
        cursor = null;
    }
    FilterResults results = new FilterResults();
    if (cursor != null) {
      results.count = cursor.getCount();
      results.values = cursor;
    } else {
      results.count = 0;
      results.values = null;
    }
    return results;
  }

  @Override
  public final void publishResults(CharSequence constraint, FilterResults results) {
    CursorAdapter impl = (CursorAdapter) adapter;
    Cursor oldCursor = impl.cursor;
    // A null result keeps the current cursor, and the cursor already shown is not swapped in
    // again.
    if (results.values != null && results.values != oldCursor) {
      ((SuggestionsAdapter) adapter).swapCursor((Cursor) results.values);
    }
  }
}

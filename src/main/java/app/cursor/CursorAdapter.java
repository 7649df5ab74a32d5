/*
 * Adapts the rows of an Android Cursor into list and drop-down views, and serves counts, items and
 * row ids only while dataValid is set and a cursor is held. swapCursor installs a cursor: it moves
 * the content and data-set observers from the old cursor to the new one, records the _id column,
 * sets dataValid, notifies listeners and then closes the old cursor. The data-set observer flips
 * dataValid as the cursor changes or is invalidated, and getFilter lazily creates a CursorFilter
 * whose results come back through swapCursor.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import app.text.Callback;

import app.widget.SuggestionsAdapter;

public abstract class CursorAdapter extends BaseAdapter implements Filterable, CursorOwner {
  public final boolean autoRequery = true;

  public Cursor cursor = null;

  /**
   * Guards each accessor: while false, getCount is 0, getItem is null, getItemId is 0,
   * getDropDownView is null and getView throws.
   */
  public boolean dataValid = false;

  public CursorFilter filter;

  /**
   * Index of the cursor's "_id" column, read by getItemId; -1 while no cursor is installed.
   */
  public int rowIdColumn = -1;

  public final ChangeObserver contentObserver = new ChangeObserver(this);

  public final AdapterDataObserver dataSetObserver = new AdapterDataObserver(0, this);

  public CursorAdapter(Context context) {}

  public abstract void bindView(View view, Cursor cursor);

  public abstract String convertToString(Cursor cursor);

  @Override
  public final int getCount() {
    if (dataValid && cursor != null)
      return cursor.getCount();
    else
      return 0;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View view;
    // Requires this adapter to be a SuggestionsAdapter, whose layoutId and inflater build a
    // missing row view; a recycled convertView is rebound as it is.
    if (dataValid) {
      cursor.moveToPosition(position);
      if (convertView == null) {
        SuggestionsAdapter impl = (SuggestionsAdapter) this;
        int layoutId = impl.layoutId;
        convertView = impl.inflater.inflate(layoutId, parent, false);
      }
      bindView(convertView, cursor);
      view = convertView;
    } else
      view = null;
    return view;
  }

  @Override
  public final Filter getFilter() {
    if (filter == null)
      filter = new CursorFilter(this);
    return filter;
  }

  @Override
  public final Object getItem(int position) {
    if (dataValid && cursor != null) {
      cursor.moveToPosition(position);
      return cursor;
    } else
      return null;
  }

  @Override
  public final long getItemId(int position) {
    long itemId;
    // A position the cursor cannot reach yields id 0 rather than an exception, unlike getView.
    if (dataValid && cursor != null && cursor.moveToPosition(position))
      itemId = cursor.getLong(rowIdColumn);
    else
      itemId = 0;
    return itemId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Callers must not ask for views while the data is invalid or for a position outside the
    // cursor; both cases throw IllegalStateException.
    if (!dataValid)
      throw new IllegalStateException("this should only be called when the cursor is valid");
    if (!cursor.moveToPosition(position)) {
      throw new IllegalStateException(Callback.format("couldn't move cursor to position ", position));
    }
    View v = convertView;
    if (v == null)
      v = newView(parent);
    bindView(v, cursor);
    return v;
  }

  public abstract View newView(ViewGroup parent);

  public void swapCursor(Cursor newCursor) {
    Cursor oldCursor;
    // Passing the current cursor again does nothing: no observer is moved, no listener notified
    // and nothing closed.
    if (newCursor == cursor)
      oldCursor = null;
    else {
      oldCursor = cursor;
      if (cursor != null) {
        if (contentObserver != null)
          cursor.unregisterContentObserver(contentObserver);
        if (dataSetObserver != null)
          cursor.unregisterDataSetObserver(dataSetObserver);
      }
      cursor = newCursor;
      if (cursor != null) {
        if (contentObserver != null)
          newCursor.registerContentObserver(contentObserver);
        if (dataSetObserver != null)
          newCursor.registerDataSetObserver(dataSetObserver);
        // The new cursor must have an "_id" column; getColumnIndexOrThrow throws
        // IllegalArgumentException otherwise.
        rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
        dataValid = true;
        // notify the observers about the new cursor
        notifyDataSetChanged();
      } else {
        rowIdColumn = -1;
        dataValid = false;
        // notify the observers about the lack of a data set
        notifyDataSetInvalidated();
      }
    }
    // The old cursor is closed only after its observers are detached and listeners notified, and
    // only when a different cursor replaced it.
    if (oldCursor != null)
      oldCursor.close();
  }
}

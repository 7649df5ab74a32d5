/*
 * Presents a dropdown picker as a TextInputLayout wrapping an inflated
 * MaterialAutoCompleteTextView. setItems installs a MaterialSpinnerAdapter over ListItem entries
 * and selects the first one. Item clicks from the text view go through an ItemClickDispatcher and,
 * once a listener is registered, a ChainedItemClickListener. selectPosition is where
 * selectedPosition changes, the shown title is refreshed and onItemSelectedListener is notified;
 * setSelection routes programmatic choices through it.
 */
package com.seldetra.common;

import app.bookmark.ItemClickDispatcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.seldetra.sleipnir.R;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import app.http.ListItem;
import app.http.MaterialSpinnerAdapter;

public class MaterialSpinner extends TextInputLayout {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Starts at ListView.INVALID_POSITION so the first setSelection, even to 0, counts as a
     * change.
     */
    public int selectedPosition = ListView.INVALID_POSITION;

    public final MaterialAutoCompleteTextView autoCompleteTextView;

    public AdapterView.OnItemSelectedListener onItemSelectedListener;

    @SuppressWarnings("unused")
    public MaterialSpinner(
            final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        // The row layout is inflated with no parent; only its spinner_text_view child is kept and
        // added to this layout.
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        final MaterialAutoCompleteTextView view =
                inflater.inflate(
                        R.layout.view_spinner_text_view,
                        null)
                        .findViewById(R.id.spinner_text_view);
        autoCompleteTextView = view;

        view.setOnItemClickListener(
                new ItemClickDispatcher(
                        10,
                        this));
        addView(view);
    }

    @SuppressWarnings("unused")
    public final void setItems(final ListItem[] items) {
        final MaterialAutoCompleteTextView v =
                autoCompleteTextView;
        // items must not be empty. With 3 items limitIndex is 2 and initialPosition is min(max(0,
        // 0), 2) = 0, while an empty array gives -1 and the items[-1] lookup throws.
        final int limitIndex = items.length - 1;
        final int initialPosition =
                Math.min(
                        Math.max(0, DEFAULT_INDEX),
                        limitIndex);
        v.setAdapter(
                new MaterialSpinnerAdapter(
                        this,
                        getContext(),
                        items));
        // The adapter is set first so selectPosition can read the title from it.
        setSelection(initialPosition);
        // The title is also set directly because setSelection does nothing when initialPosition
        // already equals selectedPosition, as after a second setItems call.
        v.setText(
                items[initialPosition].getTitle(), false);
    }

    public final void selectPosition(
            final AdapterView parent,
            final View v,
            final int position,
            final long id) {
        // Selecting the current position again is ignored, so neither the text nor the listener
        // fires twice.
        if (position != selectedPosition) {
            selectedPosition = position;
            final Adapter a = getAdapter();
            if (a != null && a instanceof MaterialSpinnerAdapter) {
                CharSequence s = "";
                // An out-of-range position, such as INVALID_POSITION, clears the shown text to
                // empty.
                if (selectedPosition >= 0
                        && selectedPosition < a.getCount()) {
                    final Object o = a.getItem(selectedPosition);
                    if (o instanceof ListItem) {
                        s = ((ListItem) o).getTitle();
                    } else if (o instanceof CharSequence) {
                        s = (CharSequence) o;
                    }
                }
                // Passing false sets the text without running the autocomplete filter.
                autoCompleteTextView.setText(
                        s, false);
            }

            final AdapterView.OnItemSelectedListener listener =
                    onItemSelectedListener;
            if (listener != null) {
                // When reached through setSelection, parent and v are null and id is 0.
                listener.onItemSelected(parent, v, selectedPosition, id);
            }
        }
    }

    public ListAdapter getAdapter() {
        return autoCompleteTextView.getAdapter();
    }

    public int getCount() {
        // Requires an adapter, so setItems must have been called first.
        return getAdapter().getCount();
    }

    /**
     * Returns the selected ListItem's value, or null when there is no adapter, the position is out
     * of range, or the adapter is another type.
     */
    public Object getSelectedItem() {
        Object result = null;
        final Adapter a = getAdapter();
        if (a != null) {
            final int pos = getSelection();
            if (pos >= 0
                    && pos < a.getCount()) {
                if (a instanceof MaterialSpinnerAdapter) {
                    result = ((ListItem) a.getItem(pos)).getValue();
                }
            }
        }
        return result;
    }

    public int getSelectedItemPosition() {
        return getSelection();
    }

    public int getSelection() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(
            final AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
        // Each non-null listener wraps whatever item click listener is currently installed.
        // Passing null only clears the field and leaves any earlier wrapper in place.
        if (listener != null) {
            final AdapterView.OnItemClickListener defaultListener =
                    autoCompleteTextView.getOnItemClickListener();
            autoCompleteTextView.setOnItemClickListener(
                    new ChainedItemClickListener(
                            this,
                            defaultListener));
        }
    }

    public void setSelection(final int position) {
        selectPosition(null, null, position, 0L);
    }
}

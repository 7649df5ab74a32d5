package com.seldetra.common;

import android.view.View;
import android.widget.AdapterView;

/**
 * The text field's click listener once MaterialSpinner has a selection listener: the earlier
 * click listener runs first, then the row is selected, which tells the selection listener.
 */
public final class ChainedItemClickListener implements AdapterView.OnItemClickListener {
    public final MaterialSpinner spinner;
    public final AdapterView.OnItemClickListener previous;

    public ChainedItemClickListener(MaterialSpinner spinner, AdapterView.OnItemClickListener previous) {
        this.spinner = spinner;
        this.previous = previous;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (previous != null) {
            previous.onItemClick(parent, view, position, id);
        }
        spinner.selectPosition(parent, view, position, id);
    }
}

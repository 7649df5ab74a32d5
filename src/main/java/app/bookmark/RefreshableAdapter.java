/*
 * Base for list adapters rebuilt on demand: refresh reruns loadItems, then notifies the list to
 * redraw.
 */
package app.bookmark;

import android.widget.BaseAdapter;

public abstract class RefreshableAdapter extends BaseAdapter {
    public abstract void loadItems();

    public final void refresh() {
        loadItems();
        notifyDataSetChanged();
    }
}

package app.widget;

import android.widget.ListView;

public final class ListViewStyler {
    private ListViewStyler() {
    }

    /** Settings lists draw their own rows: no dividers between them. */
    public static void style(ListView listView) {
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }
}

/*
 * Drives the header shown above the bookmark list. bindSummary receives two texts and the stack
 * depth, and shows the bar only when the depth is above one. Clicks on the title view are
 * forwarded to the Runnable given at construction.
 */
package app.bookmark;

import android.view.View;
import android.widget.TextView;

import app.media.AppController;

import com.seldetra.sleipnir.R;

public final class SummaryBar {
    public final View root;
    public final TextView titleView;
    public final TextView hintView;
    public final View footerView;
    public final TextView subtitleView;


    static {
        AppController appState = AppController.INSTANCE;
    }

    public SummaryBar(final View root, final Runnable onTitleClick) {
        this.root = root;
        this.titleView = root.findViewById(R.id.folder_edit_title);
        root.findViewById(R.id.folder_edit_open_detail);
        this.hintView = root.findViewById(R.id.folder_edit_hint);
        this.footerView = root.findViewById(R.id.folder_edit_footer);
        this.subtitleView = root.findViewById(R.id.folder_edit_subtitle);
        this.titleView.setOnClickListener(new DispatchClickListener(0, onTitleClick));
    }

    public final void bindSummary(final String text, final String text2, final int n) {
        // Depth 1 or less hides the whole bar and leaves the previous texts in place. Depth 2
        // shows the title and subtitle without the hint and footer, and depth 3 or more shows
        // those as well.
        if (n <= 1) {
            this.root.setVisibility(View.GONE);
        } else {
            this.root.setVisibility(View.VISIBLE);
            this.titleView.setText(text);
            this.subtitleView.setText(text2);
            int n2;
            if (n > 2) {
                n2 = View.VISIBLE;
            } else {
                n2 = View.GONE;
            }
            this.hintView.setVisibility(n2);
            int n3;
            if (n > 2) {
                n3 = View.VISIBLE;
            } else {
                n3 = View.GONE;
            }
            this.footerView.setVisibility(n3);
        }
    }
}

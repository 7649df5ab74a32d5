/*
 * Shows the panel's up and down scroll buttons according to the scroll direction and list
 * position. When FileUtils.isJapanese() is false, both buttons are hidden on every scroll event.
 */
package app.speeddial;

import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.http.AppUtils;
import app.http.FileUtils;

public final class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
    public final View downButton;
    public final LinearLayoutManager layoutManager;
    public final View upButton;

    public ScrollVisibilityListener(View view, View view2, LinearLayoutManager linearLayoutManager) {
        this.upButton = view;
        this.downButton = view2;
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        if (FileUtils.isJapanese()) {
            // Vertical moves of half the touch slop or less are ignored, so small jitters leave
            // the buttons as they are. For example, with a slop of 16 px, a dy of 8 changes
            // nothing and a dy of 9 does.
            if (Math.abs(i2) > ViewConfiguration.get(AppUtils.appContext).getScaledTouchSlop() / 2) {
                View view = this.upButton;
                // The up button shows only while scrolling up with the first complete row past 0. The
                // down button shows only while scrolling down with row 0 still in view.
                boolean z = i2 < 0 && this.layoutManager.findFirstCompletelyVisibleItemPosition() > 0;
                PanelController.animateVisibility(view, true, z);
                view = this.downButton;
                boolean z2 = i2 > 0 && this.layoutManager.findFirstVisibleItemPosition() == 0;
                PanelController.animateVisibility(view, false, z2);
                return;
            }
            return;
        }
        PanelController.animateVisibility(this.upButton, true, false);
        PanelController.animateVisibility(this.downButton, false, false);
    }
}

/*
 * Wraps the platform's text-selection action-mode callback and passes every call to the delegate.
 * It changes the menu only after the delegate accepts. On creation it may add one item whose
 * clicks go to a SelectionCopyListener for the tab. On each prepare it gives the items titled "Web
 * search" and "Share" the app's own strings.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.seldetra.sleipnir.R;
import app.http.AppUtils;
import app.http.FileUtils;

public final class ActionModeCallback2Wrapper extends ActionMode.Callback2 {
    public final TabHolder tabHolder;
    public final ActionMode.Callback2 delegate;

    public ActionModeCallback2Wrapper(TabHolder tabHolder, ActionMode.Callback2 delegate) {
        this.tabHolder = tabHolder;
        this.delegate = delegate;
    }

    @Override
    public final void onGetContentRect(ActionMode mode, View view, Rect outRect) {
        delegate.onGetContentRect(mode, view, outRect);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The delegate runs first so the menu already holds its items. When it returns false the
        // mode does not start, and the menu is left alone.
        boolean ret = delegate.onCreateActionMode(mode, menu);
        if (ret) {
            TabHolder holder = tabHolder;
            // The extra item is added only when the tab is not from an archive, the KitKat check
            // passes, and neither AppUtils check matches.
            if (!holder.tab.fromArchive) {
                if (FileUtils.isAtLeastKitKat()) {
                    if (!AppUtils.isBlackOrAusp()) {
                        if (!AppUtils.isNgp()) {
                            WebTab t = holder.tab;
                            // Extra selection menu item handled by the tab.
                            MenuItem item = menu.add(R.string.search_selection);
                            // This item has its own click listener, so its clicks are not routed
                            // through onActionItemClicked below.
                            item.setOnMenuItemClickListener(new SelectionCopyListener(t));
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean ret = delegate.onPrepareActionMode(mode, menu);
        if (ret) {
            // Prepare can run more than once per mode, so the retitling is repeated on every pass.
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                CharSequence title = item.getTitle();
                // The match is on the exact English titles. Items with any other title, a
                // translated one or a null one, are left unchanged.
                if (TextUtils.equals(title, "Web search")) {
                    item.setTitle(AppUtils.appContext.getString(R.string.web_search));
                } else if (TextUtils.equals(title, "Share")) {
                    item.setTitle(AppUtils.appContext.getString(R.string.share));
                }
            }
        }
        return ret;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return delegate.onActionItemClicked(mode, item);
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        delegate.onDestroyActionMode(mode);
    }
}

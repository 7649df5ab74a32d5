/*
 * On a long press over an entry shown in an overlay, opens the entry's URL in a new tab. It then
 * queues a DispatchRunnable with code 13 on the feed manager's I/O executor and recolors the
 * entry's text with the same value TextColorCallback applies. When the switch-to-new-tab setting
 * is on, a TabActionTask with code 5 for the new tab is posted after 10 ms.
 */
package app.feed;

import app.browser.overlay.OverlayLayer;
import app.browser.overlay.TabActionTask;
import app.config.AppConfig;
import app.http.ViewUtils2;
import app.media.AppController;
import app.media.Constants;
import app.ui.DispatchRunnable;

import android.view.View;
import android.widget.TextView;

import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

public final class TabLongClickListener implements View.OnLongClickListener {

    public final OverlayLayer overlay;

    public final String url;

    public final TextView textView;

    public TabLongClickListener(OverlayLayer piledStandbyWindowControl, String url, TextView textView) {
        this.overlay = piledStandbyWindowControl;
        this.url = url;
        this.textView = textView;
    }

    @Override
    public final boolean onLongClick(View view) {
        OverlayLayer piledStandbyWindowControl = this.overlay;
        // Returning false when the touch has moved leaves the long press unconsumed, so other
        // handling can still run.
        if (piledStandbyWindowControl.host.contentsFrame.touchMoved) {
            return false;
        }
        int mode = AppConfig.STATE;
        TabManager tabManager = TabManager.instance;
        String tabUrl = this.url;
        Tab tabOpenNewTab = tabManager.openNewTab(tabUrl);
        AppController controller = FeedManager.handler;
        FeedManager feedManager = FeedManagerHolder.instance;
        feedManager.ioQueue.execute(new DispatchRunnable(feedManager, tabUrl, 13, false));
        this.textView.setTextColor(-9369231);
        if (Constants.defaultInstance.switchToNewTab.getValue()) {
            ViewUtils2.postDelayed(new TabActionTask(tabOpenNewTab, 5), 10L);
        }
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}

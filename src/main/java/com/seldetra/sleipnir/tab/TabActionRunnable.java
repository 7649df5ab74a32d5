/*
 * Runs one of three tab actions chosen by mode. Mode 0 asks the WebView for the focused node's
 * href through a TabMessageHandler message. Mode 1 calls flushDeferredHaptic. Any other mode
 * resolves what lies under the last recorded touch. That lookup walks the owner chain up to
 * MainActivity, then either runs a hit-test script read from assets or falls back to
 * requestFocusNodeHref. Both paths fill one MultiKindHolder, and a ViewUpdater waits on it.
 */
package com.seldetra.sleipnir.tab;

import android.text.TextUtils;
import android.view.MotionEvent;

import app.adblock.MultiKindHolder;
import com.seldetra.sleipnir.main.MainActivity;
import app.feed.ResultCallback;
import app.browser.overlay.MainOverlayController;
import app.browser.overlay.ViewUpdater;
import app.http.AppUtils;
import app.http.FileUtils;

public final class TabActionRunnable implements Runnable {
    public final int mode;

    public final ActionableItem tabEvents;

    public TabActionRunnable(ActionableItem tabEvents, int mode) {
        this.mode = mode;
        this.tabEvents = tabEvents;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                WebViewFrame view = tabEvents.tab.view;
                if (view != null) {
                    view.webView.requestFocusNodeHref(
                            new TabMessageHandler(new MultiKindHolder()).obtainMessage());
                }
                break;
            case 1:
                WebViewFrame view_ = tabEvents.tab.view;
                if (view_ != null) {
                    view_.webView.flushDeferredHaptic();
                }
                break;
            default:
                // Hit-test the last touch position to find the link under it.
                ActionableItem handler = tabEvents;
                final WebTab tab = handler.tab;
                // Each cast assumes the owner at that level has exactly that type, from Tab
                // through TabGroup and TabManager to MainActivity; a different owner throws
                // ClassCastException here.
                MainActivity activity = (MainActivity) ((TabManager) ((TabGroup)
                        ((Tab) tab.context.owner).tabHost.owner).host.owner)
                        .tabGroupsHolder.owner;
                MainOverlayController overlay = activity.uiController;
                // Stops unless the overlay is in mode 1 and the touch did not move, so a drag or
                // scroll never starts a link lookup.
                if (overlay.mode != 1 || overlay.contentsFrame.touchMoved) {
                    break;
                }
                final MotionEvent e = handler.lastEvent;
                if (e == null || tab.view == null) {
                    break;
                }
                MultiKindHolder holder = new MultiKindHolder();
                if (FileUtils.isAtLeastKitKat() && !tab.fromArchive) {
                    // The script is cached in a static field shared by every WebTab. The class
                    // lock keeps two runnables from reading the asset at once. If reading fails,
                    // the field stays empty and the next run tries again.
                    synchronized (WebTab.class) {
                        if (TextUtils.isEmpty(WebTab.backupScript)) {
                            try {
                                WebTab.backupScript = AppUtils.readAsset("hittest.js");
                            } catch (Exception e_) {
                                e_.printStackTrace();
                            }
                        }
                    }

                    Integer x = (int) e.getX();
                    Integer y = (int) e.getY();
                    // The casts truncate the coordinates. For example, a touch at (120.7, 300.2)
                    // produces the script text followed by "(120,300)".
                    String script = String.format("%s(%d,%d)", WebTab.backupScript, x, y);
                    tab.view.evaluateScript(new WebCallback(tab, 1, holder), script);
                } else {
                    WebViewFrame tabView = tab.view;
                    if (tabView == null) {
                        holder.deliverValue(null);
                    } else {
                        MultiKindHolder hrefHolder = new MultiKindHolder();
                        tabView.webView.requestFocusNodeHref(
                                new TabMessageHandler(hrefHolder).obtainMessage());
                        // The href goes through a ResultCallback of kind 5 into holder, so both
                        // branches deliver into the same holder.
                        hrefHolder.setWaiter(new ResultCallback(tab, 5, holder));
                    }
                }
                // Registered after the lookup has started: a ViewUpdater of kind 10, holding this
                // runnable, is set as the waiter for holder's value.
                holder.setWaiter(new ViewUpdater(10, this));
            }
    }
}

/*
 * Tracks one touch gesture on a WebTab and turns a press on a link, title or accelerator key into
 * a context menu, a delayed task or a child tab. dispatchLink picks the outcome from the URL,
 * title, accelerator key and ctrlKey flag it is given. When the URL is empty on KitKat, it first
 * tries to recover the URL from the WebView's hit-test data. Each outcome that acts ends the
 * gesture with a synthetic up or cancel event through sendTouchAction. sendTouchAction keeps the
 * pressed flag in step with the down, up and cancel actions it forwards to the WebView. The touch
 * points, last event, slop, value buffer and three delayed tasks are public state of the gesture.
 */
package com.seldetra.sleipnir.tab;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.seldetra.common.Point2F;


import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import app.media.Constants;
import app.http.AppUtils;
import app.http.FileUtils;

public final class ActionableItem {
    public Point2F startPoint;
    public Point2F currentPoint;
    public MotionEvent lastEvent;
    public final TabActionRunnable firstDelayedTask;
    public final TabActionRunnable secondDelayedTask;
    public final TabActionRunnable thirdDelayedTask;
    public final WebTab tab;
    public boolean pressed;
    /**
     * Device touch slop in pixels, read once from the application context's ViewConfiguration.
     */
    public final int touchSlop;
    /**
     * Three-slot buffer, all zero at construction.
     */
    public float[] touchValues;

    public ActionableItem(WebTab tab) {
        this.tab = tab;
        this.touchSlop = ViewConfiguration.get(AppUtils.appContext).getScaledTouchSlop();
        this.touchValues = new float[]{0.0F, 0.0F, 0.0F};
        this.pressed = false;
        // The three runnables share this item and differ only by the index 0, 1 or 2 each is
        // given.
        this.firstDelayedTask = new TabActionRunnable(this, 0);
        this.secondDelayedTask = new TabActionRunnable(this, 1);
        this.thirdDelayedTask = new TabActionRunnable(this, 2);
    }

    /**
     * Static with an explicit self, and does nothing when the tab has no view. An actionType of 5
     * keeps an empty URL from being looked up in the hit-test data.
     */
    public static void dispatchLink(ActionableItem self, String url, String title, String accelKey, boolean ctrlKey, MotionEvent event, int actionType) {
        if (self.tab.view != null) {
            // On KitKat and later an empty URL is set to null before the lookup. On Lollipop and
            // later no lookup follows, so the URL reaches the branches below as null.
            if (TextUtils.isEmpty(url) && FileUtils.isAtLeastKitKat() && actionType != 5) {
                url = null;
                try {
                    if (!FileUtils.isAtLeastLollipop()) {
                        // Reads the link under the touch point from the WebView's internal hit-test data.
                        Field webViewClassicField = WebView.class.getDeclaredField("mProvider");
                        webViewClassicField.setAccessible(true);
                        Object webViewClassic = webViewClassicField.get(self.tab.view.webView);
                        // Each step reads a declared field of the object returned by the step
                        // before. A missing field at any level throws NoSuchFieldException, which
                        // ends the lookup with the URL still null.
                        Field webViewField = webViewClassic.getClass().getDeclaredField("mAwContents");
                        webViewField.setAccessible(true);
                        Object webView = webViewField.get(webViewClassic);
                        Field hrPossiblyStaleHitTestDataField = webView.getClass().getDeclaredField("mPossiblyStaleHitTestData");
                        hrPossiblyStaleHitTestDataField.setAccessible(true);
                        Object hrPossiblyStaleHitTestData = hrPossiblyStaleHitTestDataField.get(webView);
                        Field urlField = hrPossiblyStaleHitTestData.getClass().getDeclaredField("href");
                        urlField.setAccessible(true);
                        Object urlObject = urlField.get(hrPossiblyStaleHitTestData);
                        if (urlObject != null && (urlObject instanceof String)) {
                            String href = (String) urlObject;
                            if (!TextUtils.isEmpty(href)) {
                                // A relative href is resolved against the tab's current URL, so a
                                // bare file name replaces the last path segment of the page. A
                                // malformed base or href throws MalformedURLException.
                                url = new URL(new URL(self.tab.url), href).toString();
                            }
                        }
                    }
                } catch (IllegalAccessException | NoSuchFieldException | MalformedURLException e) {
                    // The hit-test data is optional; the URL stays empty when it cannot be read.
                }
            }
            // With ctrlKey set, an empty URL schedules a task, a javascript: URL gets the context
            // menu, and any other URL opens a child tab.
            if (ctrlKey) {
                if (TextUtils.isEmpty(url)) {
                    // When the system long-press timeout exceeds 500 ms and the title is also
                    // empty, the method returns without sending any synthetic event.
                    if (ViewConfiguration.getLongPressTimeout() > 500 && TextUtils.isEmpty(title)) {
                        return;
                    }
                    WebViewTask task = new WebViewTask(self, title, event, accelKey);
                    // The task is kept as the tab's pending runnable and runs 200 ms later. This
                    // touch is ended with ACTION_UP rather than cancelled.
                    self.tab.pendingRunnable = task;
                    self.tab.view.postDelayed(task, 200);
                    self.sendTouchAction(event, 1);
                } else if (url.startsWith("javascript:")) {
                    self.tab.context.showContextMenu(url, title, accelKey, self.tab.url, self.tab.getUserAgent());
                    self.tab.view.webView.performHapticFeedbackNow();
                    self.sendTouchAction(event, 3);
                } else {
                    // The cast requires the tab's context owner to be a Tab.
                    Tab openedTab = ((Tab) self.tab.context.owner).openChildTab(url);
                    self.sendTouchAction(event, 3);
                    WebTab.onTabSwitched(self.tab);
                    if (Constants.defaultInstance.switchToNewTab.getValue()) {
                        // With the switch-to-new-tab setting on, action 7 on the new tab runs 10
                        // ms later, after this touch has already been cancelled.
                        self.tab.view.postDelayed(new ActionRunnable(7, openedTab), 10);
                    }
                }
            } else if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(accelKey)) {
                self.tab.context.showContextMenu(url, title, accelKey, self.tab.url, self.tab.getUserAgent());
                self.tab.view.webView.performHapticFeedbackNow();
                self.sendTouchAction(event, 3);
            }
        }
    }

    /**
     * Sends the WebView's superDispatchTouchEvent a copy of copyFrom with its action replaced, so
     * copyFrom itself is left unchanged. Action codes are MotionEvent's: 0 (down) sets pressed, 1
     * (up) and 3 (cancel) clear it, and others such as 2 (move) leave it as it was.
     */
    public final void sendTouchAction(MotionEvent copyFrom, int action) {
        if (tab.view == null) {
            return;
        }
        switch (action) {
            case 0:
                pressed = true;
                break;
            case 1:
            case 3:
                pressed = false;
                break;
        }
        MotionEvent motionEvent = MotionEvent.obtain(copyFrom);
        motionEvent.setAction(action);
        tab.view.webView.superDispatchTouchEvent(motionEvent);
    }
}

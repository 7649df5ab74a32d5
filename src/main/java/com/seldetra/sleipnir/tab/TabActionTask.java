/*
 * Runs one action for a URL on the Tab that owns the presenter, chosen by an action code. The code
 * picks one of these: open a child tab with or without selecting it, load the URL in the tab,
 * capture a thumbnail of the loaded page, or request storage permission and hand the URL to a
 * StorageUploadCallback. The thumbnail path draws the page into a fixed-size bitmap, shows it in
 * the tab strip and group views, and queues it with the URL on the history database's executor.
 * Every branch casts presenter.owner to Tab.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.widget.ImageView;

import app.autofill.BackgroundTask2;

import com.seldetra.sleipnir.main.MainActivity;

import app.history.HistoryDatabase;
import app.history.HistoryDatabaseHolder;

import app.http.FileUtils;
import app.http.StorageUploadCallback;

public final class TabActionTask implements Runnable {
    /**
     * Codes outside 0 to 5 fall to the default, which does the same as code 4.
     */
    public final int action;
    public final TabPresenter presenter;
    public final String url;

    public TabActionTask(TabPresenter presenter, String str, int i) {
        this.action = i;
        this.presenter = presenter;
        this.url = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Stays null unless a capture succeeds, and that null gates the whole update below.
        Bitmap bitmap = null;
        String str = this.url;
        TabPresenter presenter = this.presenter;
        switch (this.action) {
            // Action 0 and action 5 both open a child tab and then call select() on it. Action 1
            // opens it without select().
            case 0:
                ((Tab) presenter.owner).openChildTab(str).select();
                return;
            case 1:
                ((Tab) presenter.owner).openChildTab(str);
                return;
            case 2:
                ((Tab) presenter.owner).loadUrl(str, null);
                return;
            case 3: {
                Tab tab = (Tab) presenter.owner;
                WebTab webTab = tab.model;
                // The capture runs only if the model still has a view showing this URL. A task
                // queued for a page that has since changed does nothing.
                if (webTab.view != null && webTab.url.equals(str)) {
                    // It also needs a tab strip view and a finished load. Otherwise bitmap stays
                    // null and nothing is shown or stored.
                    if (tab.tabView != null && !tab.model.isLoading() && tab.model.url.equals(str)) {
                        WebTab model = tab.model;
                        // When FileUtils.isAtLeastKitKat() is true, the view container is drawn
                        // onto a scaled canvas. Otherwise a Picture is captured from the WebView
                        // and drawn instead.
                        boolean chromium = FileUtils.isAtLeastKitKat();
                        // The bitmap width comes from TITLE_BAR_HEIGHT and its height from
                        // TOOLBAR_HEIGHT, used as they stand.
                        int width = Tab.TITLE_BAR_HEIGHT;
                        int height = Tab.TOOLBAR_HEIGHT;
                        if (chromium) {
                            WebViewFrame tabView2 = model.view;
                            if (tabView2 != null) {
                                int contentWidth = tabView2.webView.getContentWidth();
                                int contentHeight = model.view.webView.getContentHeight();
                                // A zero content size, meaning nothing is laid out yet, skips the
                                // capture.
                                if (contentWidth > 0 && contentHeight > 0) {
                                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                    // Scales content width to bitmap width. With width 200 and
                                    // content width 1000, f is 0.2, so 1000 content pixels fill
                                    // 200. Content taller than height / f is cut off.
                                    float f = (float) width / contentWidth;
                                    Canvas canvas = new Canvas(bitmap);
                                    canvas.scale(f, f);
                                    // Draws the view container, not the WebView alone, onto the
                                    // scaled canvas.
                                    model.view.container.draw(canvas);
                                }
                            }
                        } else {
                            WebViewFrame tabView = model.view;
                            Picture picture = tabView == null ? null : tabView.webView.capturePicture();
                            if (picture != null && picture.getWidth() > 0 && picture.getHeight() > 0) {
                                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                // Uses the same width-based scale as above, taken from the
                                // captured Picture's width.
                                float scale = (float) width / picture.getWidth();
                                Canvas canvas2 = new Canvas(bitmap);
                                canvas2.scale(scale, scale);
                                picture.draw(canvas2);
                            }
                        }
                    }
                    if (bitmap != null) {
                        // The capture is kept in faviconBitmap, then shown with CENTER_CROP in
                        // closeView of both the strip view and the group view, when each exists.
                        tab.faviconBitmap = bitmap;
                        TabStripView tabView4 = tab.tabView;
                        if (tabView4 != null) {
                            ImageView thumbnail = tabView4.views.closeView;
                            if (thumbnail != null) {
                                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                thumbnail.setImageBitmap(bitmap);
                            }
                        }
                        GroupTabView tabView3 = tab.groupView;
                        if (tabView3 != null) {
                            Bitmap faviconBitmap = tab.faviconBitmap;
                            ImageView thumbnail = tabView3.viewHolder.closeView;
                            if (thumbnail != null) {
                                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                thumbnail.setImageBitmap(faviconBitmap);
                            }
                        }
                        HistoryDatabase database = HistoryDatabaseHolder.instance;
                        // The bitmap and URL are queued on the database executor with code 6.
                        database.executor.execute(new BackgroundTask2(database, str, bitmap, 6));
                    }
                }
                return;
            }
            case 4: {
                MainActivity mainActivity = Tab.DEFAULT_CHROME_STYLE.mainActivity;
                String userAgent = ((Tab) presenter.owner).model.getUserAgent();
                String pageUrl = ((Tab) presenter.owner).model.url;
                // The write-storage permission is requested first. The callback carries the URL,
                // the tab's user agent and its current page URL.
                mainActivity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new StorageUploadCallback(mainActivity, this.url, userAgent, null, null, pageUrl));
                return;
            }
            case 5:
                ((Tab) presenter.owner).openChildTab(str).select();
                return;
            // Same work as case 4.
            default: {
                MainActivity mainActivity2 = Tab.DEFAULT_CHROME_STYLE.mainActivity;
                String userAgent = ((Tab) presenter.owner).model.getUserAgent();
                String pageUrl = ((Tab) presenter.owner).model.url;
                mainActivity2.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new StorageUploadCallback(mainActivity2, this.url, userAgent, null, null, pageUrl));
                return;
            }
        }
    }
}

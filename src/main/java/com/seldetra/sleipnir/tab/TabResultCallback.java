/*
 * Applies an asynchronous result to a Tab, branching on kind. Kinds 0 and 2 set a bitmap icon on
 * the group view or the tab strip view. Kind 1 loads a URL string in the tab model's WebView. Any
 * other kind stores a favicon and shows it on both views. Each branch casts result to the type its
 * kind expects. Each also checks that its target view still exists, since the view may be gone
 * when the result arrives.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.http.ThreadSafeCallback;

public final class TabResultCallback extends ThreadSafeCallback {
    public final int kind;
    public final Tab tab;

    public TabResultCallback(Tab tab, int kind) {
        this.kind = kind;
        this.tab = tab;
    }

    @Override
    public final void handle(Object result) {
        switch (kind) {
            case 0: {
                Bitmap bitmap = (Bitmap) result;
                GroupTabView view = tab.groupView;
                if (view != null) {
                    boolean blank = view.tabModel.isBlank();
                    view.viewHolder.setIcon(bitmap, blank);
                }
            }
            break;
            case 1: {
                String url = (String) result;
                Tab tag = tab;
                WebViewFrame view = tag.model.view;
                if (view != null) {
                    view.webView.loadUrl(url);
                }
            }
            break;
            case 2: {
                Bitmap bitmap = (Bitmap) result;
                TabStripView view = tab.tabView;
                if (view != null) {
                    boolean blank = view.controller.isBlank();
                    view.views.setIcon(bitmap, blank);
                }
            }
            break;
            default: {
                Bitmap bitmap = (Bitmap) result;
                final Tab tabRef = tab;
                // A null bitmap leaves the stored favicon and both icons unchanged.
                if (bitmap != null) {
                    tabRef.faviconBitmap = bitmap;
                    TabStripView tabView = tabRef.tabView;
                    if (tabView != null) {
                        android.widget.ImageView icon = tabView.views.closeView;
                        if (icon != null) {
                            // CENTER_CROP fills the closeView with the bitmap and crops whatever
                            // overflows, rather than scaling it to fit.
                            icon.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                            icon.setImageBitmap(bitmap);
                        }
                    }

                    GroupTabView groupView = tabRef.groupView;
                    if (groupView != null) {
                        // Reads the faviconBitmap just assigned above, so both views show the same
                        // image.
                        Bitmap favicon = tabRef.faviconBitmap;
                        ImageView groupIcon = groupView.viewHolder.closeView;
                        if (groupIcon != null) {
                            groupIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            groupIcon.setImageBitmap(favicon);
                        }
                    }
                }
            }
            break;
        }
    }
}

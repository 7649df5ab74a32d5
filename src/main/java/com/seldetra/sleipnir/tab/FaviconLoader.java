/*
 * Loads a tab's saved favicon as a Bitmap on whatever thread runs this Callable. It decodes the
 * object stored under "favicon" in the tab's state directory, returning null unless that object is
 * a byte array. Kind 0 also returns null when the tab has no tab view.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.Callable;

import app.http.FileUtils;

public final class FaviconLoader implements Callable {
    public final Tab tab;
    public final int kind;

    public FaviconLoader(Tab tab, int kind) {
        this.kind = kind;
        this.tab = tab;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                Bitmap bitmap = null;
                if (this.tab.tabView != null) {
                    Object data = FileUtils.readObject(new File(this.tab.stateDir, "favicon"));
                    if (data instanceof byte[]) {
                        bitmap = FileUtils.decodeBitmap((byte[]) data);
                    }
                }
                return bitmap;
            default:
                Object data = FileUtils.readObject(new File(this.tab.stateDir, "favicon"));
                return data instanceof byte[] ? FileUtils.decodeBitmap((byte[]) data) : null;
        }
    }
}

package com.seldetra.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.webkit.WebView;

import app.http.ViewUtils2;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Page captures and URLs for display. */
public final class CaptureUtils {

    /** The web view's visible part as PNG bytes, drawn on the UI thread; null when it can't be drawn. */
    public static byte[] capture(WebView view) {
        FutureTask<byte[]> task = new FutureTask<>(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
                    return null;
                }
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bitmap.recycle();
                return out.toByteArray();
            }
        });
        ViewUtils2.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    /** The URL with its escapes decoded, as a person reads it. */
    public static String toDisplayUrl(String url) {
        return url == null ? "" : Uri.decode(url);
    }
}

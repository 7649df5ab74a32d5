package com.seldetra.sleipnir.tab;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import archive.save.sync.ResourceHolder;

public class ImageCheckCallback implements ValueCallback<String> {
    private final ImageCheck imageCheck;

    public ImageCheckCallback(ImageCheck imageCheck) {
        this.imageCheck = imageCheck;
    }

    @Override
    public void onReceiveValue(String s) {
        // "true" means the page shows nothing but an image at its own URL.
        if (!TextUtils.isEmpty(s) && s.equals("true")) {
            // An image-only page is not archived, and done is not run on this path.
            ResourceHolder.lock.release();
        } else {
            WebViewHolder.saveArchive(imageCheck.holder, imageCheck.path, imageCheck.done);
        }
    }
}

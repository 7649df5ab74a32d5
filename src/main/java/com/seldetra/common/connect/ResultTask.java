package com.seldetra.common.connect;

import android.content.Context;
import android.text.TextUtils;

import app.http.ViewUtils2;

import com.seldetra.sleipnir.R;

import java.util.ArrayList;

/** What a Connect send did: the apps that took the item and those that did not, told in a toast. */
public final class ResultTask {
    public final ArrayList<String> sent = new ArrayList<>();
    public final ArrayList<String> failed = new ArrayList<>();

    public final void report(final Context context) {
        final String text = failed.isEmpty()
                ? context.getString(R.string.connect_sent, TextUtils.join(", ", sent))
                : context.getString(R.string.connect_failed, TextUtils.join(", ", failed));
        ViewUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils2.showToast(context, text);
            }
        });
    }
}

/*
 * Runs one share action on a text, chosen by the action code: copy to the clipboard, start a new
 * bookmark, share through the default chrome style, or open a tweet-compose URL in a tab.
 */
package com.seldetra.sleipnir.tab;

import android.content.ClipboardManager;

import com.seldetra.sleipnir.bookmark.BookmarkItemEditActivity;

import java.net.URLEncoder;

import app.http.AppUtils;

public final class ClipboardShareTask implements Runnable {
    public final int action;
    public final String text;

    public ClipboardShareTask(String str, int i) {
        this.action = i;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            // Codes 0 and 1 both copy. Any code outside 0 to 3 falls to the tweet URL.
            case 0:
            case 1:
                ((ClipboardManager) AppUtils.appContext.getSystemService("clipboard")).setText(this.text);
                return;
            case 2:
                // Passes an empty string as the first argument and the text as the second.
                BookmarkItemEditActivity.startNewItem("", this.text);
                return;
            case 3:
                try {
                    Tab.DEFAULT_CHROME_STYLE.shareText(this.text, null);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                try {
                    // The text is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c". Any
                    // exception here is swallowed.
                    TabManager.instance.openUrlInCurrentOrNewTab("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(this.text, "UTF-8")).select();
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}

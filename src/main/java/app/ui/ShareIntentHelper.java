/*
 * Fills a share Intent's ClipData from a list of uris and the intent's text extras, clears that
 * data and its read grant again, and escapes HTML text.
 */
package app.ui;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.util.ArrayList;

public abstract class ShareIntentHelper {
    public static void setShareData(final Intent intent, final ArrayList<Uri> list) {
        final CharSequence charSequenceExtra = intent.getCharSequenceExtra("android.intent.extra.TEXT");
        final String stringExtra = intent.getStringExtra("android.intent.extra.HTML_TEXT");
        final String type = intent.getType();
        // The list must hold at least one uri; the first item also carries the plain and HTML
        // text, and later uris become bare items.
        final Uri uri = list.get(0);
        final ClipData.Item item = new ClipData.Item(charSequenceExtra, stringExtra, (Intent)null, uri);
        // The clip's single MIME type is the intent's type, which may be null.
        final ClipData clipData = new ClipData((CharSequence)null, new String[] { type }, item);
        for (int i = 1; i < list.size(); ++i) {
            clipData.addItem(new ClipData.Item((Uri)list.get(i)));
        }
        intent.setClipData(clipData);
        // So receivers can read the clip uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static void clearClipData(final Intent intent) {
        intent.setClipData((ClipData)null);
        // The mask clears only the lowest bit, FLAG_GRANT_READ_URI_PERMISSION, undoing the grant
        // added by setShareData.
        intent.setFlags(intent.getFlags() & 0xFFFFFFFE);
    }

    public static String escapeHtml(final CharSequence charSequence) {
        return Html.escapeHtml(charSequence);
    }
}

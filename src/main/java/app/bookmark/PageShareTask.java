package app.bookmark;

import android.content.Intent;
import android.net.Uri;

import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

/**
 * Sends the current page's title and URL, with any app (a chooser) or by mail. MainActivity's
 * "send page" menu items start it on the executor; onCreateOptionsMenu removes both items.
 */
public final class PageShareTask implements Runnable {
    public final MainActivity activity;
    public final boolean withChooser;
    public final int kind;

    public PageShareTask(MainActivity activity, boolean withChooser, int kind) {
        this.activity = activity;
        this.withChooser = withChooser;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Tab tab = TabManager.instance.getActiveTab();
        if (tab == null) {
            return;
        }
        Intent intent = withChooser ? new Intent(Intent.ACTION_SEND).setType("text/plain") : new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, tab.model.title);
        intent.putExtra(Intent.EXTRA_TEXT, tab.model.url);
        activity.startActivity(withChooser ? Intent.createChooser(intent, null) : intent);
    }
}

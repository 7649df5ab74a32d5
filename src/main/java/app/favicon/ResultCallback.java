/*
 * One callback class serves three uses, chosen by the constructor. Each constructor records a kind
 * and stores its arguments in three generic slots whose meaning depends on that kind. For kinds 0
 * and 2, onResult treats the result as an entry and attaches a ViewUpdater carrying this callback
 * to its favicon load. For kind 1, the result is a new id that is stored on the toggle state and
 * followed by queued pattern writes.
 */
package app.favicon;

import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;

import app.browser.overlay.ViewUpdater;
import androidx.collection.LruCache;
import app.media.AppController;
import app.ui.DispatchRunnable;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import userscript.PatternWriter;
import userscript.ToggleState;

import java.io.Serializable;
import java.util.ArrayList;

public final class ResultCallback extends app.http.ResultCallback {
    /**
     * Slot use by kind: for 0, first is the bitmap cache, second the image view and third the URL.
     * For 1, they are the toggle state, the include list and the exclude list. For 2, they are the
     * text view, the image view and the string.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Serializable third;

    public ResultCallback(FilteredImageView imageView, String url, LruCache task) {
        super();
        this.kind = 0;
        this.second = imageView;
        this.third = url;
        this.first = task;
    }

    public ResultCallback(ToggleState state, ArrayList includes, ArrayList excludes) {
        super();
        this.kind = 1;
        this.first = state;
        this.second = includes;
        this.third = excludes;
    }

    public ResultCallback(TextView textView, String s, FilteredImageView imageView) {
        super();
        this.kind = 2;
        this.first = textView;
        this.third = s;
        this.second = imageView;
    }

    @Override
    public final void onResult(Object result) {
        switch (this.kind) {
        case 0: {
            HistoryItem item = (HistoryItem) result;
            if (item != null) {
                // The ViewUpdater gets code 3 here and 7 for kind 2, and this callback supplies
                // the slots it reads.
                item.loadFavicon().setWaiter(new ViewUpdater(3, this));
            }

            return;
        }
        case 1: {
            int index;
            Long id = (Long) result;
            ((ToggleState) this.first).id = id;
            // touched for its class initialization
            AppController controller = ExtensionStore.appController;
            ExtensionStore store = ExtensionStoreHolder.instance;

            // This dispatch is queued on the store's executor before any pattern write.
            DispatchRunnable runnable = new DispatchRunnable(store, id, 26, false);
            store.executor.execute(runnable);
            ArrayList<String> values;
            for(values = (ArrayList<String>) this.second, index = 0; index < values.size(); ++index) {
                // Entries from the include list are written with flag 0, and in the next loop
                // entries from the exclude list with flag 1, all under the id just received.
                PatternWriter task = new PatternWriter(store, ((ToggleState)this.first).id, values.get(index), 0);

                store.executor.execute(task);
            }

            for(values = (ArrayList<String>) this.third, index = 0; index < values.size(); ++index) {
                PatternWriter task = new PatternWriter(store, ((ToggleState)this.first).id, values.get(index), 1);
                store.executor.execute(task);
            }

            return;
        }
        // The default branch serves kind 2 and any other value.
        default: {
            HistoryItem2 item = (HistoryItem2) result;
            if (item != null) {
                item.loadFavicon().setWaiter(new ViewUpdater(7, this));
            }
        }
        }
    }
}

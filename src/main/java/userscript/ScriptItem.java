package userscript;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;

import app.appcache.DialogActionListener;
import app.bookmark.DialogClickAction;
import app.dialog.AlertDialogBuilder;
import app.favicon.BitmapFetchCallable;
import app.favicon.GroupedActionRunnable;

import com.seldetra.sleipnir.R;

/**
 * A script row of the extension list. A tap shows the script's details with its patterns, and
 * offers delete and, when the gallery has a newer version, the update. A long press opens the
 * gallery page of a gallery script.
 */
public final class ScriptItem {
    public final ToggleState state;

    public ScriptItem(ToggleState state) {
        this.state = state;
    }

    public final void select(ScriptAdapter adapter) {
        ToggleState s = this.state;
        ExtensionStore store = ExtensionStoreHolder.instance;
        // The patterns and the icon are not kept on the state: they are read here, on the store's
        // queue.
        ArrayList includes = (ArrayList) store.executor.submit(new ElementQuery(store, s.id, 0)).takeValue();
        ArrayList excludes = (ArrayList) store.executor.submit(new ElementQuery(store, s.id, 1)).takeValue();
        Bitmap icon = s.icon != null ? s.icon : (Bitmap) store.executor.submit(new BitmapFetchCallable(store, s.id, s, 1)).takeValue();
        AlertDialogBuilder builder = new AlertDialogBuilder(ToggleState.appController.currentActivity());
        builder.params.view = ToggleState.buildView(s.name, s.author, s.description, s.version, TextUtils.join("\n", s.requires), icon, s.code, includes, excludes);
        builder.setNeutralButton(R.string.term_delete, new DialogActionListener(22, new ToggleDeleteListener(adapter, s)));
        if (s.latestVersion != null) {
            builder.setPositiveButton(R.string.update, new DialogClickAction(s, 5, adapter));
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public final void longPress(ScriptAdapter adapter) {
        if (state.galleryId != null) {
            new GroupedActionRunnable(11, state).run();
        }
    }
}

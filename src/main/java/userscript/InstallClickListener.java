/*
 * Submits the script's fields to the store's executor as one ElementSaver job. Saving the include
 * and exclude patterns is left to the ResultCallback, which receives that job's result.
 */
package userscript;

import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;

import app.favicon.ResultCallback;

/**
 * OK of the install dialog: saves the new script, then (with the new id) its include and exclude
 * patterns, and runs the callback.
 */
public final class InstallClickListener implements DialogInterface.OnClickListener {
    public final ToggleState state;
    public final ArrayList includes;
    public final ArrayList excludes;
    public final Runnable callback;

    public InstallClickListener(ToggleState state, ArrayList includes, ArrayList excludes, Runnable callback) {
        this.state = state;
        this.includes = includes;
        this.excludes = excludes;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ToggleState s = this.state;
        ExtensionStore store = ExtensionStoreHolder.instance;
        // The id argument is null and the required list is joined into one newline-separated
        // string. The state object is also passed last.
        store.executor.submit(new ElementSaver(store, null, true, s.galleryId, s.origin, s.name, s.author, s.description, s.version, TextUtils.join("\n", s.requires), s.icon, s.code, s.latestVersion, s.latestUrl, s.enabled, s))
                .setWaiter(new ResultCallback(s, includes, excludes));
        // The optional callback runs on this thread right after the job is submitted; a null one
        // is skipped.
        if (callback != null) {
            callback.run();
        }
    }
}

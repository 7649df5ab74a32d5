/*
 * Applies an update the user confirmed. onClick copies the new values onto the same ToggleState
 * the list shows, queues the row rewrite on the extension store's executor, and leaves the pattern
 * replacement to the ResultCallback that waits for that write. The caller's callback runs next,
 * without waiting for the queued write.
 */
package userscript;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;

import app.favicon.ResultCallback;

/**
 * OK of the update dialog: the installed script takes the new details, code and icon (its row is
 * rewritten, the newer-version mark cleared), its patterns are replaced, and the callback runs.
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final ToggleState state;
    public final String name;
    public final String author;
    public final String description;
    public final String version;
    public final String requires;
    public final Bitmap icon;
    public final String code;
    public final ArrayList includes;
    public final ArrayList excludes;
    public final Runnable callback;

    public UpdateClickListener(ToggleState state, String name, String author, String description, String version, String requires, Bitmap icon, String code, ArrayList includes, ArrayList excludes, Runnable callback) {
        this.state = state;
        this.name = name;
        this.author = author;
        this.description = description;
        this.version = version;
        this.requires = requires;
        this.icon = icon;
        this.code = code;
        this.includes = includes;
        this.excludes = excludes;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ToggleState s = this.state;
        s.name = name;
        s.author = author;
        s.description = description;
        s.version = version;
        // The requires text holds one value a line; splitRequires turns null or empty into an
        // empty list.
        s.requires = ToggleState.splitRequires(requires);
        s.icon = icon;
        s.code = code;
        // With latestVersion null, ScriptItem.select no longer offers the update button.
        s.latestVersion = null;
        s.latestUrl = null;
        // Dropping compiledJs makes the page wrapper get built again from the new code instead of
        // the cached one.
        s.compiledJs = null;
        ExtensionStore store = ExtensionStoreHolder.instance;
        // Unlike persist, which passes false and a null icon so the stored icon stays, this passes
        // true and the new icon.
        store.executor.submit(new ElementSaver(store, s.id, true, s.galleryId, s.origin, name, author, description, version, requires, icon, code, null, null, s.enabled, s))
                .setWaiter(new ResultCallback(s, includes, excludes));
        // The callback is optional; null skips it.
        if (callback != null) {
            callback.run();
        }
    }
}

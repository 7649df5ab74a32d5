/*
 * Runs one of three update jobs picked by kind on the target. It replaces or adds an autofill URL
 * entry and saves the store, runs the bookmark database's prepared statement with three nullable
 * bindings, or starts a user script loader for the current activity. Any other kind does nothing.
 */
package app.autofill;

import app.bookmark.BookmarkDatabase;

import app.http.ViewUtils2;

import app.appcache.UserScriptLoader;

import userscript.ExtensionStore;

import android.database.sqlite.SQLiteStatement;

public final class UpdateRunnable implements Runnable {
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final int kind;

    public UpdateRunnable(Object target, Object argument1, Object f1, Object f2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = argument1;
        this.arg2 = f1;
        this.arg3 = f2;
    }

    @Override
    public final void run() {
        switch (kind) {

            case 0:

                boolean replaced = false;
                // The first entry whose url equals the old url in arg1 is replaced by the new
                // entry. Any other entry that already has the new entry's url is removed, and i--
                // revisits the element that shifted into place. For example, [a, b, c] with a
                // replaced by an entry for c gives [c', b].
                for (int i = 0; i < ((AutofillStore) target).entries.size(); i++) {
                    String entryUrl = ((AutofillStore) target).entries.get(i).url;
                    if (!replaced && entryUrl.equals((String) arg1)) {
                        ((AutofillStore) target).entries.set(i, (UrlEntry) arg2);
                        replaced = true;
                    } else if (entryUrl.equals(((UrlEntry) arg2).url)) {
                        ((AutofillStore) target).entries.remove(i);
                        i--;
                    }
                }
                // With no old-url match the new entry is appended. The store is saved in every
                // case, and a non-null callback is posted afterwards.
                if (!replaced) {
                    ((AutofillStore) target).entries.add((UrlEntry) arg2);
                }
                AutofillStore.save((AutofillStore) target);
                Runnable callback = (Runnable) arg3;
                if (callback != null) {
                    ViewUtils2.post(callback);
                    return;
                }
                return;

            case 1:

                SQLiteStatement stmt = ((BookmarkDatabase) target).countStatement;
                // Name, type and parent id bind in that order to parameters 1, 2 and 3, with null
                // bound as SQL NULL. The bindings are cleared after execution so the shared
                // statement starts empty next time.
                int bindIndex = 1;
                String name = (String) arg1;
                if (name == null) {
                    int bindIndex2 = bindIndex + 1;
                    stmt.bindNull(bindIndex);
                    bindIndex = bindIndex2;
                } else {
                    int bindIndex3 = bindIndex + 1;
                    stmt.bindString(bindIndex, name);
                    bindIndex = bindIndex3;
                }
                Integer type = (Integer) arg2;
                if (type == null) {
                    int bindIndex4 = bindIndex + 1;
                    stmt.bindNull(bindIndex);
                    bindIndex = bindIndex4;
                } else {
                    int bindIndex5 = bindIndex + 1;
                    stmt.bindLong(bindIndex, type.intValue());
                    bindIndex = bindIndex5;
                }
                Long parentId = (Long) arg3;
                if (parentId == null) {
                    stmt.bindNull(bindIndex);
                } else {
                    stmt.bindLong(bindIndex, parentId.longValue());
                }
                stmt.execute();
                stmt.clearBindings();
                return;

            case 2:

                new UserScriptLoader(this, ExtensionStore.appController.currentActivity());
                return;

        }

    }
}

/*
 * Adds one URL pattern for an element to the include table (mode 0) or to the exclude table, using
 * the store's shared precompiled insert statement. Failures, such as an (element_id, pattern) pair
 * that already exists, are dropped silently.
 */
package userscript;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

public final class PatternWriter implements Runnable {
    public final ExtensionStore store;
    public final Long elementId;
    public final String pattern;
    public final int mode;


    // mode=0: insert include pattern
    // otherwise: insert exclude pattern
    public PatternWriter(ExtensionStore database2, Long l, String str, int i) {
        this.mode = i;
        this.store = database2;
        this.elementId = l;
        this.pattern = str;
    }


    @Override
    public final void run() {
        int i;
        switch (this.mode) {
            case 0:
                SQLiteStatement statement = this.store.insertIncludeStatement;
                Long l = this.elementId;
                if (l == null) {
                    // A null elementId is bound as SQL NULL. Because element_id is NOT NULL, the
                    // insert then fails and is ignored. Either way the pattern goes to position 2.
                    i = 1 + 1;
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, l);
                    i = 1 + 1;
                }
                String str = this.pattern;
                if (str == null) {
                    statement.bindNull(i);
                } else {
                    statement.bindString(i, str);
                }
                try {
                    statement.execute();
                    // Bindings are cleared only after a successful execute. When execute throws,
                    // the old values stay on the shared statement until the next writer rebinds
                    // both positions.
                    statement.clearBindings();
                    return;
                } catch (SQLiteException unused) {
                    return;
                }
            default:
                // Same steps as mode 0, using the id_exclude insert statement.
                SQLiteStatement statement2 = this.store.insertExcludeStatement;
                Long l2 = this.elementId;
                if (l2 == null) {
                    i = 1 + 1;
                    statement2.bindNull(1);
                } else {
                    statement2.bindLong(1, l2);
                    i = 1 + 1;
                }
                String str2 = this.pattern;
                if (str2 == null) {
                    statement2.bindNull(i);
                } else {
                    statement2.bindString(i, str2);
                }
                try {
                    statement2.execute();
                    statement2.clearBindings();
                    return;
                } catch (SQLiteException unused2) {
                    return;
                }
        }
    }
}

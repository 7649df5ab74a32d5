/*
 * Base for a tab's serializable back/forward state. It has a ChromiumState form and a
 * HistoryListState form, chosen by FileUtils.isAtLeastKitKat().
 */
package com.seldetra.sleipnir.tab;

import android.os.Bundle;
import android.webkit.WebBackForwardList;

import java.io.File;
import java.io.Serializable;

import app.http.FileUtils;

public abstract class TabState implements Serializable {

    public abstract boolean hasSavedState();

    public abstract void saveState(Bundle bundle);

    public abstract boolean restoreState(WebBackForwardList list, Bundle savedState);

    public abstract boolean canGoBack();

    public abstract boolean canGoForward();

    /**
     * Returns the stored object only if it is the subclass for the current check. Anything else,
     * including null or the other subclass, deletes the file and returns a new empty state of the
     * matching kind.
     */
    public static TabState loadFromFile(File file) {
        Object object = FileUtils.readObject(file);
        if (FileUtils.isAtLeastKitKat()) {
            if (object instanceof ChromiumState) {
                return (ChromiumState) object;
            }
        } else {
            if (object instanceof HistoryListState) {
                return (HistoryListState) object;
            }
        }
        file.delete();
        return FileUtils.isAtLeastKitKat() ? new ChromiumState() : new HistoryListState();
    }
}

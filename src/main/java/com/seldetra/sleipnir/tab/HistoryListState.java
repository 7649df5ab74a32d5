/*
 * Keeps a tab's history as a Serializable plus a current index under the "index" and "history"
 * bundle keys. Back and forward are answered from these two fields alone.
 */
package com.seldetra.sleipnir.tab;

import android.os.Bundle;
import android.webkit.WebBackForwardList;

import java.io.Serializable;
import java.util.List;

public final class HistoryListState extends TabState {

    public int index = -1;
    public Serializable history = null;

    @Override
    public final boolean hasSavedState() {
        return history != null;
    }

    @Override
    public final void saveState(Bundle outState) {
        outState.putInt("index", index);
        outState.putSerializable("history", history);
    }

    @Override
    public final boolean restoreState(WebBackForwardList list, Bundle savedState) {
        // Both keys must be present. Otherwise nothing is changed and false is returned.
        if (!savedState.containsKey("index") || !savedState.containsKey("history")) {
            return false;
        }
        index = savedState.getInt("index");
        history = savedState.getSerializable("history");
        return true;
    }

    @Override
    public final boolean canGoBack() {
        // index starts at -1, so a fresh state cannot go back.
        return index > 0;
    }

    @Override
    public final boolean canGoForward() {
        // Forward needs history to be a List. For a list of 3, index 1 gives 1 < 2, which is true,
        // while index 2 gives false. History that is not a List always gives false.
        if (history instanceof List) {
            if (index < ((List) history).size() - 1) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Handles a menu item by running a script in the tab's WebView that reads the current text
 * selection and passes the string to a ValueCallbackDispatcher.
 */
package com.seldetra.sleipnir.tab;

import android.view.MenuItem;

import app.main.listeners.ValueCallbackDispatcher;

public final class SelectionCopyListener implements MenuItem.OnMenuItemClickListener {

    public final WebTab tab;

    public SelectionCopyListener( WebTab tab ) {
        this.tab = tab;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        // The script turns the selection into a string and returns an empty string if getSelection
        // throws, so the callback always gets a string.
        this.tab.view.evaluateScript(
                                     new ValueCallbackDispatcher(1),
                                     "(function(){try {return '' + window.getSelection();}catch(e){return '';}})();"
                             );

        // Returning false leaves the click unconsumed, so the menu's normal handling for the item
        // still runs.
        return false;
    }

}

/*
 * Reads the saved tab-state JSON as a Callable. It returns null without touching the file when the
 * restoreTabs preference is off.
 */
package com.seldetra.sleipnir.tab;

import app.http.ViewUtils2;
import app.media.Constants;

import java.util.concurrent.Callable;

public final class TabStateLoader implements Callable {

    @Override
    public final Object call() {
        return Constants.defaultInstance.restoreTabs.getValue()? ViewUtils2.readJson( TabManager.getStateFile() ) : null;
    }

}

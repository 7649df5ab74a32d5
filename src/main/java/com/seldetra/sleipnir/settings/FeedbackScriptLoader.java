/*
 * Returns the text of the feedback_fill.js asset from call(), so the read can run as a Callable
 * task.
 */
package com.seldetra.sleipnir.settings;

import java.util.concurrent.Callable;

import app.http.AppUtils;

public final class FeedbackScriptLoader implements Callable {

    @Override // java.util.concurrent.Callable
    public final Object call() {
        return AppUtils.readAsset("feedback_fill.js");
    }
}

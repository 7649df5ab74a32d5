package app.http;

import util.BackgroundExecutor;

import app.settings.ActionRunnable;

public abstract class HandlerCallback extends ResultCallback {
    public final BackgroundExecutor processor;

    public HandlerCallback(BackgroundExecutor processor) {
        this.processor = processor;
    }

    public abstract void handle(Object result);

    /**
     * The result is not handled here; it is wrapped and passed to processor.execute.
     */
    @Override // app.http.ResultCallback
    public final void onResult(Object result) {
        this.processor.execute(new ActionRunnable(this, 7, result));
    }
}

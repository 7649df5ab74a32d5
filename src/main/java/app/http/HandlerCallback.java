package app.http;

import androidx.emoji2.text.u_2;

import app.settings.ActionRunnable;

public abstract class HandlerCallback extends ResultCallback {
    public final u_2 processor;

    public HandlerCallback(u_2 processor) {
        this.processor = processor;
    }

    public abstract void handle(Object result);

    /**
     * The result is not handled here; it is wrapped and passed to processor.g.
     */
    @Override // app.http.ResultCallback
    public final void onResult(Object result) {
        this.processor.g(new ActionRunnable(this, 7, result));
    }
}

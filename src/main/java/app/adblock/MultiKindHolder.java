package app.adblock;

import app.http.ResultCallback;

/**
 * The value of a task that completes once. takeValue() waits for it; a waiter set before or after
 * completion gets it once, on the thread that completes it (a ThreadSafeCallback moves itself to
 * the main thread).
 */
public final class MultiKindHolder {
    private boolean done;
    private Object value;
    private ResultCallback waiter;

    public MultiKindHolder() {
    }

    /** An already completed holder. */
    public MultiKindHolder(Object value) {
        this.done = true;
        this.value = value;
    }

    public final void deliverValue(Object value) {
        final ResultCallback waiter;
        synchronized (this) {
            this.value = value;
            this.done = true;
            notifyAll();
            waiter = this.waiter;
            this.waiter = null;
        }
        if (waiter != null) {
            waiter.onResult(value);
        }
    }

    public final void setWaiter(ResultCallback waiter) {
        synchronized (this) {
            if (!done) {
                this.waiter = waiter;
                return;
            }
        }
        waiter.onResult(value);
    }

    /** Waits for the value; an interrupted wait gives null. */
    public final synchronized Object takeValue() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return value;
    }
}

package app.core;

import app.main.listeners.WriteLock;

/**
 * Counts the writes open on the app's files: beginWrite takes a permit of value without blocking
 * and endWrite gives it back, so value can be acquired only while no write is open.
 */
public final class ValueHolder {
    public final WriteLock value = new WriteLock();

    public final void beginWrite() {
        value.consumePermit();
    }

    public final void endWrite() {
        value.release();
    }
}

/*
 * One-permit Semaphore; consumePermit removes a permit without waiting for one.
 */
package app.main.listeners;

import java.util.concurrent.Semaphore;

public final class WriteLock
        extends Semaphore {

    public WriteLock() {
        super(1);
    }

    public final void consumePermit() {
        reducePermits(1);
    }

}

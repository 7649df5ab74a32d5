package com.seldetra.sleipnir.status;

import java.util.concurrent.locks.ReentrantLock;

/** The app's current status, read between begin() and end(), which hold its lock. */
public final class StatusHolder {
    private static final ReentrantLock lock = new ReentrantLock();
    public static final StatusHolder current = new StatusHolder();

    public int value;

    public static void begin() {
        lock.lock();
    }

    public static void end() {
        lock.unlock();
    }
}

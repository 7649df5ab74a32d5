package app.sync;

import app.http.SyncClient;

/**
 * The sync account's client, read from the stored login once. Logging in and out change its
 * username and password in place.
 */
public final class SyncSession {
    public static final SyncClient client = new SyncClient();
}

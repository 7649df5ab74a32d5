package app.http;

import app.json.Dict;
import app.json.JsonEntry;

/**
 * One reply of the sync and account server, as SyncClient.sendRequest reads it: the error text in
 * primary, or the reply object in secondary.
 */
public final class SyncResult {
    public final String primary;
    public final Dict secondary;

    public SyncResult(String error) {
        primary = error;
        secondary = null;
    }

    public SyncResult(Dict reply) {
        primary = null;
        secondary = reply;
    }

    /** The stored bookmark document of a get reply; null when the reply carries none. */
    public Dict getBookmarks() {
        JsonEntry bookmarks = secondary == null ? null : secondary.get("bookmarks");
        return bookmarks instanceof Dict ? (Dict) bookmarks : null;
    }
}

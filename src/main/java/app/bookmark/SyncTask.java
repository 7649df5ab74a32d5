/*
 * Performs bookmark synchronisation (mode 0, built with a SyncMode) or fetches a terms text (mode
 * 1) in doInBackground. A sync checks the login and compares the server's bookmarks hash with the
 * stored one. Depending on the SyncMode, it then locks the server copy, downloads, merges with
 * native code and uploads, or only uploads, or only downloads and applies. Failures set
 * errorMessage, and branches that took the server lock release it before returning. Success stores
 * the synced JSON, the new hash and the sync time.
 */
package app.bookmark;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.http.StringPref;

import app.http.SyncResult;
import app.http.AppUtils;
import app.http.BooleanPreference;
import app.http.FileUtils;
import app.http.FormUrlEncodedInputStream;
import app.http.HttpResponse;
import app.http.StringPreference;
import app.http.SyncClient;
import app.http.Environment2;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.JsonEntry;
import app.json.ParseException;
import app.net.GetRequest;
import app.parser.JsonParser;
import app.sync.SyncSession;
import app.media.AppSettings;
import app.media.Constants;
import com.seldetra.sleipnir.bookmark.SyncUtils;
import java.io.StringReader;

public abstract class SyncTask extends BaseSyncTask {
    public final int mode;
    /**
     * Holds the SyncMode in mode 0; in mode 1 it is replaced by the downloaded terms text.
     */
    public Object syncType;

    public SyncTask(final SyncMode mode) {
        super(2131821207);
        this.mode = 0;
        this.syncType = mode;
    }

    public SyncTask() {
        super(2131821208);
        this.mode = 1;
    }

    @Override
    public final void doInBackground() {
        switch (this.mode) {
        case 0: {
            // A disabled sync ends silently, without setting errorMessage.
            if (!(((BooleanPreference) Environment2.INSTANCE.syncEnabled).getValue())) {
                return;
            }

            final SyncMode type = (SyncMode) this.syncType;

            final long currentTime = System.currentTimeMillis();
            AppSettings settings = Constants.defaultInstance;
            StringPref lastSyncPref = settings.lastSyncTime;
            String lastSyncKey = (String) lastSyncPref.key;
            // Seconds since the last sync. A missing timestamp reads as 0, so a first sync sees a
            // very large value; a sync 10000 ms ago gives 10.
            final long elapsed = (currentTime - ((SharedPreferences) lastSyncPref.preferences).getLong(lastSyncKey, 0L)) / 1000L;

            // Only automatic syncs are throttled here, to one every 20 seconds.
            if ((type == SyncMode.AUTO_SYNC) && elapsed < 20) {
                return;
            }

            SyncClient client = SyncSession.client;

            SyncResult response = null;
            if (!client.isLoggedIn()) {
                response = new SyncResult("not logged in");
            } else {
                FormUrlEncodedInputStream loginParam = new FormUrlEncodedInputStream();
                loginParam.addParam("username", client.username);
                loginParam.addParam("pass", client.password);
                response = SyncClient.sendRequest("https://api.bookmarks.example/sync/check/", loginParam);
            }

            // On error the task ends before any lock is taken. On success the reply's secondary
            // Dict carries the server hash read below.
            if (this.handleResult(response)) {
                return;
            }

            ProgressDialog dialog = progressDialog;
            if (dialog != null) {
                SyncUtils.appState.post(new ActionRunnable(dialog));
            }

            final String serverHash = ViewUtils2.getString((Dict) response.secondary, "bookmarks_hash", null);

            StringPreference lastHash = settings.bookmarksHash;
            final String currentHash = lastHash.getValue();
            // A fresh guid names this sync's lock and is passed to every lock, unlock and upload
            // call.
            final String path = FileUtils.newGuid();
            boolean applyToLocal;
            boolean localUpdate;

            // Ordinals are matched against the SyncMode order. applyToLocal true leads to an
            // upload of local data; localUpdate true means the server copy is pulled.
            final int typeId = type.ordinal();
            switch (typeId) {
            case 2: { // LOGIN_AND_MERGE
                applyToLocal = true;
                localUpdate = !(TextUtils.isEmpty(serverHash));
                break;
            }

            case 3: { // LOGIN_AND_APPLY_SERVER
                applyToLocal = false;
                localUpdate = !(TextUtils.isEmpty(serverHash));
                break;
            }

            case 4: { // LOGIN_AND_APPLY_LOCAL
                applyToLocal = true;
                localUpdate = false;
                break;
            }

            default: {
                // Manual and automatic sync upload when query 2 returns true. They download only
                // when the server hash is non-empty and differs from the stored one, so stored abc
                // and server abc means no download.
                BookmarkDatabase db = BookmarkStore.DATABASE;
                applyToLocal = (Boolean) db.dbExecutor.submit(new QueryTask(db, 2)).takeValue();
                localUpdate = !(TextUtils.isEmpty(serverHash)) && !(currentHash.equals(serverHash));
                break;
            }
            } // switch

            StringPreference bookmarksPref = settings.syncedBookmarks;
            BookmarkDatabase db = BookmarkStore.DATABASE;

            // Both flags lead to the merge below; with neither flag set, nothing is transferred
            // and only the sync time and modified flag change.
            if (applyToLocal && localUpdate) {
                // Lock, download, merge and upload
                if (this.handleResult(client.lock(path))) {
                    client.unlock(path);
                    return;
                }

                SyncResult downloaded = download(path, true);
                if (downloaded == null) {
                    return;
                }

                String definition = bookmarksPref.getValue();
                // The merge base is the last synced JSON. The base.json asset is used instead when
                // merging at login or when nothing was synced before.
                if (type == SyncMode.LOGIN_AND_MERGE || TextUtils.isEmpty(definition)) {
                    definition = AppUtils.readAsset("base.json");
                }

                String localData = ((Dict) db.dbExecutor.submit(new QueryTask(db, 1)).takeValue()).toString();

                // Local data is validated at this point only in debug builds; the merged result is
                // validated below in every build.
                if (AppUtils.isDebugBuild() && isInvalid(localData)) {
                    client.unlock(path);
                    return;
                }

                String serverData = fetchContent(downloaded, path, true);
                if (serverData == null) {
                    return;
                }

                // An empty server object leaves nothing to merge, so local data is uploaded
                // unchanged.
                if (!TextUtils.equals(serverData, "{}")) {
                    localData = SyncUtils.nativeMerge(definition, localData, serverData);
                }

                if (isInvalid(localData)) {
                    client.unlock(path);
                    return;
                }

                response = client.postBookmarks(path, localData);
                if (this.handleResult(response)) {
                    client.unlock(path);
                    return;
                }

                // Apply
                boolean applied;
                try {
                    // The uploaded JSON is parsed back and applied to the database by background
                    // task code 4. A parse error counts as not applied.
                    Dict entry = JsonParser.create(new StringReader(localData)).parseObject();
                    applied = (Boolean) db.dbExecutor.submit(new app.autofill.BackgroundTask(db, 4, entry)).takeValue();
                } catch (ParseException e) {
                    applied = false;
                }
                if (!applied) {
                    this.errorMessage = SyncUtils.wrapWithTitle("deserialize");
                    SyncSession.client.unlock(path);
                    return;
                }
                // The new hash comes from the upload reply rather than the earlier check, so the
                // next comparison matches the server.
                bookmarksPref.setValue(localData);
                lastHash.setValue(ViewUtils2.getString((Dict) response.secondary, "bookmarks_hash", null));
            } else if (applyToLocal) { // Only upload
                if (this.handleResult(client.lock(path))) {
                    client.unlock(path);
                    return;
                }

                // Upload only: local data replaces the server copy without a download.
                String localData = ((Dict) db.dbExecutor.submit(new QueryTask(db, 1)).takeValue()).toString();
                if (isInvalid(localData)) {
                    client.unlock(path);
                    return;
                }

                response = client.postBookmarks(path, localData);
                if (this.handleResult(response)) {
                    client.unlock(path);
                    return;
                }
                bookmarksPref.setValue(localData);
                lastHash.setValue(ViewUtils2.getString((Dict) response.secondary, "bookmarks_hash", null));
            } else if (localUpdate) { // Only download
                response = download(path, false);
                if (response == null) {
                    return;
                }

                String content = fetchContent(response, path, false);
                if (content == null) {
                    return;
                }
                // Applies the parsed bookmarks from the reply, while the stored text is
                // fetchContent's string form of them.
                Dict entry = response.getBookmarks();
                if (!(Boolean) db.dbExecutor.submit(new app.autofill.BackgroundTask(db, 4, entry)).takeValue()) {
                    this.errorMessage = SyncUtils.wrapWithTitle("server");
                    return;
                }
                bookmarksPref.setValue(content);
                lastHash.setValue(ViewUtils2.getString((Dict) response.secondary, "bookmarks_hash", null));
            }

            // Reached by every path that did not return early, including the one where no transfer
            // was needed.
            settings.lastSyncTime.setValue(System.currentTimeMillis());
            // Clears the database's modified flag once the sync completes.
            BookmarkStore.DATABASE.setModified(false);
            return;
        }

        default: {
            // Mode 1: a plain GET sent with the app's user agent. On success, syncType is replaced
            // by the response text.
            GetRequest param = new GetRequest("https://api.bookmarks.example/policy/term.php", 0);
            HttpResponse response = ViewUtils2.execute(param, AppUtils.getSleipnirUserAgent());
            if (response.isSuccess()) {
                this.syncType = response.readString();
            } else {
                this.errorMessage = response.errorMessage;
            }
            return;
        }

        } // switch
    }

    @Override
    public void onFailure(final String argError) {
        // Failure is reported through the same path as completion: the subclass's onPostExecute
        // runs and can read errorMessage.
        this.onPostExecute();
    }

    public boolean isInvalid(final String content) {
        // 0 means valid. Any other code is turned into text, so 3 becomes "3", then wrapped into
        // errorMessage.
        int result = SyncUtils.nativeValidate(content);
        if (result == 0) {
            return false;
        }
        this.errorMessage = SyncUtils.wrapWithTitle(("" + result));
        return true;
    }

    /**
     * Returns the reply's bookmarks as a JSON string, or null on failure. isLocal only decides
     * whether the server lock is released before failing.
     */
    public String fetchContent(final SyncResult response, final String uri, final boolean isLocal) {
        JsonEntry dict = response.getBookmarks();

        if (dict == null) {
            this.errorMessage = AppUtils.appContext.getString(2131820894);
            if (isLocal) {
                SyncSession.client.unlock(uri);
            }
            return null;
        }

        String content = dict.toString();

        // Content validation here runs only in debug builds.
        if (AppUtils.isDebugBuild() && isInvalid(content)) {
            if (isLocal) {
                SyncSession.client.unlock(uri);
            }
            return null;
        }

        return content;
    }

    /**
     * Downloads with the client's stored credentials. On failure it sets errorMessage and returns
     * null, releasing the lock first when needLock is set.
     */
    public SyncResult download(final String uri, final boolean needLock) {
        SyncClient client = SyncSession.client;
        SyncResult response = null;
        if (!client.isLoggedIn()) {
            response = new SyncResult("not logged in");
        } else {
            FormUrlEncodedInputStream loginParam = new FormUrlEncodedInputStream();
            loginParam.addParam("username", client.username);
            loginParam.addParam("pass", client.password);
            response = SyncClient.sendRequest("https://api.bookmarks.example/sync/get/", loginParam);
        }

        if (this.handleResult(response)) {
            if (needLock) {
                // Unlock
                client.unlock(uri);
            }
            return null;
        }

        return response;
    }
}

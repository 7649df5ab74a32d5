/*
 * Client for a bookmark sync service that posts URL-encoded forms and reads JSON replies. The
 * constructor loads the user name and the stored password, which is kept encrypted in preferences
 * and decrypted with AppUtils under the app's secret key. lock, postBookmarks and unlock each send
 * the credentials and a key to their own endpoint through sendRequest. sendRequest adds the API
 * version, posts with the app's user agent and turns the reply into a SyncResult.
 */
package app.http;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.entity.FormBodyEntity;
import app.json.Dict;
import app.json.JsonEntry;
import app.parser.JsonParser;
import app.request.PostRequest;

public final class SyncClient {
    public String username;
    public String password;

    public SyncClient() {
        Environment2 settings = Environment2.INSTANCE;
        username = ((StringPref) settings.usernamePref).get();
        StringPref passwordPref = (StringPref) settings.passwordPref;
        // The raw preference string is read straight from SharedPreferences. It holds encrypt
        // output, so decrypt turns it back into the password, or gives null if decryption fails.
        String encrypted = ((SharedPreferences) passwordPref.preferences).getString((String) passwordPref.key, null);
        password = encrypted != null ? AppUtils.decrypt(encrypted, null) : null;
        ((StringPref) settings.syncPref).get();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(username);
    }

    public SyncResult lock(String key) {
        if (!isLoggedIn()) {
            // With an empty or null user name no request is sent, and the result carries the
            // message 'not logged in'.
            return new SyncResult("not logged in");
        }

        FormUrlEncodedInputStream form = new FormUrlEncodedInputStream();
        form.addParam("username", username);
        form.addParam("pass", password);
        form.addParam("key", key);

        return sendRequest("https://api.sync.example/sync/lock/", form);
    }

    public SyncResult postBookmarks(String key, String bookmarksData) {
        if (!isLoggedIn()) {
            return new SyncResult("not logged in");
        }

        FormUrlEncodedInputStream form = new FormUrlEncodedInputStream();
        form.addParam("username", username);
        form.addParam("pass", password);
        form.addParam("key", key);
        form.addParam("bookmarks_data", bookmarksData);

        return sendRequest("https://api.sync.example/sync/post/", form);
    }

    public void unlock(String key) {
        if (!isLoggedIn()) {
            return;
        }

        FormUrlEncodedInputStream form = new FormUrlEncodedInputStream();
        form.addParam("username", username);
        form.addParam("pass", password);
        form.addParam("key", key);

        // The reply is discarded, so unlock reports nothing back.
        sendRequest("https://api.sync.example/sync/unlock/", form);
    }

    /**
     * Adds api_ver=3 to the form, posts it, and parses the reply body as JSON using the response
     * charset. The result holds the parsed dictionary when the reply is a JSON object. Otherwise
     * it holds the response's error message: the transport error, the parse error text, or null
     * when the reply was valid JSON but not an object.
     */
    public static SyncResult sendRequest(String url, FormUrlEncodedInputStream form) {
        form.addParam("api_ver", String.valueOf(3));

        FormBodyEntity body = new FormBodyEntity(form);
        body.setStringBody("application/x-www-form-urlencoded;charset=UTF-8");

        PostRequest request = new PostRequest(url);
        request.entity = body;

        HttpResponse response = ViewUtils2.execute(request, AppUtils.getSleipnirUserAgent());

        JsonEntry json = null;
        if (response.errorMessage == null) {
            BufferedReader reader = null;
            try {
                InputStream stream = response.stream;
                String charset = response.charset;
                reader = new BufferedReader(new InputStreamReader(stream, charset));
                json = JsonParser.parse(reader);
            } catch (Exception e) {
                response.setErrorMessage(e.getLocalizedMessage());
            } finally {
                // Closed in finally so the response stream is released after a parse failure too.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        Dict result = (json != null && json instanceof Dict) ? json.asDict() : null;
        return result == null ? new SyncResult(response.errorMessage) : new SyncResult(result);
    }

    /**
     * Leaves username and password null, so isLoggedIn is false and every request method returns
     * early.
     */
    public SyncClient(boolean skipLoad) {}
}

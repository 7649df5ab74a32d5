package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncClientTest {

    /** The key is 263 random chars in the app; a fixed one keeps the results the same on every run. */
    private static final String APP_KEY = "0123456789abcdefghijklmnopqrstuvwxyz".repeat(8).substring(0, 263);

    @Before
    public void setUp() {
        AppUtils.appContext = null;
        AppUtils.init(RuntimeEnvironment.getApplication());
        AppUtils.secretKey = APP_KEY;
    }

    /** The login is kept as the login dialog keeps it: the password encrypted with the app key. */
    private static void storeLogin(String username, String encryptedPassword) {
        Environment2 prefs = Environment2.INSTANCE;
        prefs.usernamePref.set(username);
        ((SharedPreferences) prefs.passwordPref.preferences).edit().putString(prefs.passwordPref.key, encryptedPassword).apply();
    }

    @Test
    public void storedPasswordIsEncryptedAndReadBack() {
        storeLogin("alice", AppUtils.encrypt("s3cret pass", null));

        String stored = Environment2.INSTANCE.passwordPref.get();
        assertFalse(stored.contains("s3cret"));
        SyncClient client = new SyncClient();
        assertEquals("alice", client.username);
        assertEquals("s3cret pass", client.password);
        assertTrue(client.isLoggedIn());
    }
}

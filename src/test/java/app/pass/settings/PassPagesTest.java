/*
 * Drives the account pages end to end: the settings screen's login, account and sync panes, the
 * new-account and edit-account activities, and the bookmarks screen's sync action. Each test
 * starts from a fresh install with the session's client signed out. It opens SettingsActivity on a
 * chosen pane through the KEY_PANE extra and acts on its views and dialogs. It then waits in
 * settle until the sync worker's queue is empty. Finally it checks the stored login, the session's
 * client and, through direct form requests, what the server holds.
 */
package app.pass.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.bookmark.AccountSyncTask;
import app.bookmark.BaseSyncTask;
import app.bookmark.BookmarkFolderFragment;
import app.bookmark.SyncTaskTest;
import app.http.AppUtils;
import app.http.Environment2;
import app.http.ExecutorHolder;
import app.http.FormUrlEncodedInputStream;
import app.http.SyncClient;
import app.http.SyncResult;
import app.media.AppController;
import app.sync.SyncPassResult;
import app.sync.SyncSession;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.pass.PassEditAccountActivity;
import com.seldetra.sleipnir.pass.PassNewAccountActivity;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.settings.SettingsActivityTest;
import com.seldetra.sleipnir.tab.TabManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubHosts;

/** The account pages of the settings screen, against the sync stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.NoWebViewGeolocation.class)
public class PassPagesTest {

    @Before
    public void setUp() throws Exception {
        StubHosts.install();
        new MainActivityTest().freshInstall();
        // The session client is static and shared, so its login is cleared here; otherwise a
        // sign-in from an earlier test would carry over.
        SyncSession.client.username = null;
        SyncSession.client.password = null;
        // Settings finish at once unless a main screen exists.
        AppController.INSTANCE.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        // A new TabManager replaces the shared instance, so no tab state from an earlier test is
        // reused.
        TabManager.instance = new TabManager();
    }

    static SettingsActivity open(SyncPassResult pane) {
        // With a null pane no extra is set and the screen opens on its main settings page; setup()
        // takes the activity through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        if (pane != null) {
            intent.putExtra("KEY_PANE", pane);
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    static Fragment page(SettingsActivity activity) {
        // Fragment changes are committed through the main looper, so it is idled before the page
        // is looked up by the tag the screen uses.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
    }

    /** Waits until the sync worker has run every task and handed back its result. */
    static void settle() throws Exception {
        // Done means no task is running and the queue is either missing or empty; checking current
        // alone would miss a task that is queued but not yet started.
        MainActivityTest.waitFor(() -> BaseSyncTask.current == null && (BaseSyncTask.queue == null || BaseSyncTask.queue.isEmpty()));
    }

    /** Presses a button of the latest dialog, then lets the tasks it starts finish. */
    static void press(int button) throws Exception {
        // A click can post work that starts tasks, so the looper is idled first and the worker is
        // waited for after.
        latest().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest dialog, which must be showing. */
    static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting isShowing makes a test fail here when the expected dialog never appeared,
        // instead of it reading an older, dismissed one.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** An account on the server, made through the app's sign-up request. */
    static void signUp(String username, String password) {
        PassSignupTask task = new PassSignupTask(null, username, password, username + "@example.com", username, password);
        task.doInBackground();
        assertNull(task.errorMessage);
    }

    /** Signed in as the login dialog leaves it: the stored login and the session's. */
    static void signedIn(String username, String password) {
        signUp(username, password);
        Environment2.INSTANCE.usernamePref.set(username);
        // The stored password is encrypted with AppUtils.encrypt, while the session's client keeps
        // it in plain text.
        Environment2.INSTANCE.passwordPref.set(AppUtils.encrypt(password, null));
        SyncSession.client.username = username;
        SyncSession.client.password = password;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static SyncResult fromServer(String action, String username, String password) {
        // Builds a form with username and pass fields and posts it to the given action of the sync
        // API; for example, the action "check" posts to /sync/check/.
        FormUrlEncodedInputStream form = new FormUrlEncodedInputStream();
        form.addParam("username", username);
        form.addParam("pass", password);
        return SyncClient.sendRequest("https://api.bookmarks.example/sync/" + action + "/", form);
    }

    static boolean serverAccepts(String username, String password) {
        // A null primary in the check result counts as the server accepting the login, so any
        // error there makes this false.
        return fromServer("check", username, password).primary == null;
    }

    @Test
    public void newAccountFromTheLoginPageSignsUpAndSignsIn() throws Exception {
        SettingsActivity settings = open(null);
        ((SettingsActivity.MainSettingsFragment) page(settings)).findPreference("PASS_ACCOUNT").performClick();
        PassLoginFragment login = (PassLoginFragment) page(settings);

        // The link starts PassNewAccountActivity; its intent is taken from the shadow and used to
        // build that activity by hand, since Robolectric only records the start.
        login.getView().findViewById(R.id.new_account_link).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PassNewAccountActivity.class.getName(), intent.getComponent().getClassName());
        PassNewAccountActivity form = Robolectric.buildActivity(PassNewAccountActivity.class, intent).setup().get();
        type(form, R.id.laccount_id, "carol");
        type(form, R.id.password, "secret1");
        type(form, R.id.verify, "secret1");
        type(form, R.id.email, "carol@example.com");
        form.findViewById(R.id.new_account_button).performClick();
        settle();
        press(DialogInterface.BUTTON_POSITIVE); // the terms: agree
        // Ticking the sync check box before confirming makes the sign-in start a first sync, whose
        // upload the last assertion looks for on the server.
        latest().findViewById(R.id.sync_enabled_check).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // sign in, with sync on

        assertEquals("carol", Environment2.INSTANCE.usernamePref.getValue());
        assertEquals("secret1", SyncSession.client.password);
        assertTrue(form.isFinishing());
        // the first sync put this device's bookmarks on the server
        assertTrue(String.valueOf(fromServer("get", "carol", "secret1").getBookmarks()).contains("TreeStructures"));
    }

    @Test
    public void newAccountFormNamesTheFirstBadFieldAndAsksNothing() throws Exception {
        PassNewAccountActivity form = Robolectric.buildActivity(PassNewAccountActivity.class).setup().get();
        // Each row changes one field from an otherwise valid set and expects that field's error
        // string as the dialog's message.
        Object[][] cases = {
            {"ab1", "secret1", "secret1", "jane@example.com", R.string.pass_error_account},
            {"jane1", "secret1", "secret2", "jane@example.com", R.string.pass_error_password_mismatch},
            {"jane1", "abc", "abc", "jane@example.com", R.string.pass_error_password},
            {"jane1", "secret1", "secret1", "Jane@example.com", R.string.pass_error_mail},
        };
        for (Object[] c : cases) {
            type(form, R.id.laccount_id, (String) c[0]);
            type(form, R.id.password, (String) c[1]);
            type(form, R.id.verify, (String) c[2]);
            type(form, R.id.email, (String) c[3]);
            form.findViewById(R.id.new_account_button).performClick();
            assertEquals(form.getString((Integer) c[4]), message(latest()));
            // A refused form starts no sync task, so the check runs on the device before any
            // request.
            assertNull(BaseSyncTask.current);
        }
    }

    @Test
    public void loginPageRemindsOfThePasswordRefusesAWrongOneAndSignsIn() throws Exception {
        signUp("dave", "pass1234");
        SettingsActivity settings = open(SyncPassResult.PASS_PRELOGIN);
        View login = page(settings).getView();
        ((EditText) login.findViewById(R.id.username)).setText("dave");

        // The forgotten-password link first asks for confirmation; once confirmed, the result
        // shows as the reset-sent message.
        login.findViewById(R.id.forget_ac_info).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.password_reset_sent), message(latest()));

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        settle();
        // A wrong password shows the server's reply starting with 401 and leaves the session
        // signed out.
        assertTrue(message(latest()).startsWith("401"));
        assertNull(SyncSession.client.username);

        ((EditText) login.findViewById(R.id.password)).setText("pass1234");
        login.findViewById(R.id.login_button).performClick();
        settle();
        press(DialogInterface.BUTTON_POSITIVE); // sign in, sync left off

        assertEquals("dave", SyncSession.client.username);
        // After the sign-in dialog the screen replaces the login page with the account page, which
        // shows the signed-in name.
        PassSettingsFragment account = (PassSettingsFragment) page(settings);
        assertEquals("dave", ((TextView) account.getView().findViewById(R.id.sync_account_id_edittext)).getText().toString());
    }

    @Test
    public void accountPageShowsTheTermsThenSyncsAndSignsOut() throws Exception {
        signedIn("erin", "pass1234");
        Environment2.INSTANCE.syncEnabled.setValue(true);
        SettingsActivity settings = open(SyncPassResult.PASS_POSTLOGIN);
        View account = page(settings).getView();
        assertEquals("erin", ((TextView) account.findViewById(R.id.sync_account_id_edittext)).getText().toString());

        // The sync settings item shows the terms first; only the opening words of the message are
        // checked.
        account.findViewById(R.id.sync_pass_settings).performClick();
        settle();
        assertTrue(message(latest()).startsWith("Terms of use"));

        SyncTaskTest.addBookmark("Erin's", "https://erin.example/");
        // After the manual sync, the assertions expect both the uploaded bookmark on the server
        // and a signed-out state: no session name, no stored name, and the login page shown.
        account.findViewById(R.id.manual_sync).performClick();
        settle();

        assertTrue(fromServer("get", "erin", "pass1234").getBookmarks().toString().contains("https://erin.example/"));
        assertNull(SyncSession.client.username);
        assertNull(Environment2.INSTANCE.usernamePref.getValue());
        assertTrue(page(settings) instanceof PassLoginFragment);
    }

    @Test
    public void editAccountChecksThePasswordsThenChangesThem() throws Exception {
        signedIn("fred", "pass1234");
        SettingsActivity settings = open(SyncPassResult.PASS_POSTLOGIN);
        page(settings).getView().findViewById(R.id.edit_account_link).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        PassEditAccountActivity edit = Robolectric.buildActivity(PassEditAccountActivity.class, intent).setup().get();

        type(edit, R.id.old_password, "wrong");
        edit.findViewById(R.id.edit_account_button).performClick();
        // The wrong old password is refused before any task runs, so the message is read without
        // waiting on the worker.
        assertEquals(edit.getString(R.string.pass_error_password_wrong), message(latest()));

        type(edit, R.id.old_password, "pass1234");
        type(edit, R.id.new_password, "newpass1");
        type(edit, R.id.confirm_password, "newpass2");
        edit.findViewById(R.id.edit_account_button).performClick();
        assertEquals(edit.getString(R.string.pass_error_password_unmatch), message(latest()));

        type(edit, R.id.confirm_password, "newpass1");
        edit.findViewById(R.id.edit_account_button).performClick();
        settle();

        assertTrue(edit.isFinishing());
        assertEquals("newpass1", SyncSession.client.password);
        // A new SyncClient reads the stored login, so this checks that the new password was saved
        // and not only set on the session.
        assertEquals("newpass1", new SyncClient().password);
        assertTrue(serverAccepts("fred", "newpass1"));
    }

    @Test
    public void unlinkDeletesTheAccountOnlyWithThePassword() throws Exception {
        signedIn("gina", "pass1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassEditAccountActivity.class);
        PassEditAccountActivity edit = Robolectric.buildActivity(PassEditAccountActivity.class, intent).setup().get();

        // Unlinking asks twice: first a confirmation, then a dialog where the password is typed
        // into account_name_edit; wrong text gives a mismatch message and keeps the account on the
        // server.
        edit.findViewById(R.id.unbind_account_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog confirm = latest();
        ((EditText) confirm.findViewById(R.id.account_name_edit)).setText("wrong");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(edit.getString(R.string.account_name_mismatch), message(latest()));
        assertTrue(serverAccepts("gina", "pass1234"));

        edit.findViewById(R.id.unbind_account_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        confirm = latest();
        ((EditText) confirm.findViewById(R.id.account_name_edit)).setText("pass1234");
        press(DialogInterface.BUTTON_POSITIVE);

        // With the right password the account is deleted on the server, the session is signed out
        // and the activity finishes.
        assertTrue(edit.isFinishing());
        assertNull(SyncSession.client.username);
        assertFalse(serverAccepts("gina", "pass1234"));
    }

    @Test
    public void syncSettingsSwitchAutoSyncAndWifiOnlyAndOpenWhatIsSynced() throws Exception {
        SettingsActivity settings = open(SyncPassResult.PASS_SYNC);
        SyncSettingsPage page = (SyncSettingsPage) page(settings);

        // Each of the three switches is clicked once and is expected to be on afterwards.
        page.findPreference("PASS_SYNC_ENABLED").performClick();
        page.findPreference("PASS_AUTO_SYNC").performClick();
        page.findPreference("PASS_AUTO_SYNC_WIFI_ONLY").performClick();
        // Environment2.INSTANCE keeps the preferences of the first test's application.
        Environment2 prefs = new Environment2(PreferenceManager.getDefaultSharedPreferences(settings));
        assertTrue(prefs.syncEnabled.getValue());
        assertTrue(prefs.autoSync.getValue());
        assertTrue(prefs.wifiOnly.getValue());

        // This item replaces the sync page with the account settings page inside the same screen.
        page.findPreference("PASS_AUTO_SYNC_SETTINGS").performClick();
        assertTrue(page(settings) instanceof PassSettingsPage);
    }

    @Test
    public void anActivityResumingAfterTheAppWasAwaySyncsByItselfOnWifiWhenAskedTo() throws Exception {
        signedIn("hank", "pass1234");
        Environment2.INSTANCE.syncEnabled.setValue(true);
        Environment2.INSTANCE.autoSync.setValue(true);
        Environment2.INSTANCE.wifiOnly.setValue(true);
        WifiManager wifi = (WifiManager) AppUtils.appContext.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off and ready is cleared so that opening an activity counts as returning
        // to the app; with wifiOnly set, no upload may happen.
        wifi.setWifiEnabled(false);
        SyncTaskTest.addBookmark("Hank's", "https://hank.example/");
        AppController.INSTANCE.ready = false;

        open(SyncPassResult.PASS_POSTLOGIN);
        // Waiting for an empty task on the shared executor lets whatever the resume queued there
        // run first.
        ExecutorHolder.executor.submit(() -> null).takeValue();
        settle();
        assertFalse(String.valueOf(fromServer("get", "hank", "pass1234").getBookmarks()).contains("https://hank.example/"));

        wifi.setWifiEnabled(true);
        AppController.INSTANCE.ready = false;
        open(SyncPassResult.PASS_POSTLOGIN);
        // With Wi-Fi on, the same return must upload by itself, so the test polls the server until
        // the bookmark appears.
        MainActivityTest.waitFor(() -> String.valueOf(fromServer("get", "hank", "pass1234").getBookmarks()).contains("https://hank.example/"));
        settle();
    }

    @Test
    public void syncFromTheBookmarksScreenAsksToSignInThenToTurnSyncOnThenSyncs() throws Exception {
        BookmarkHistoryActivity screen = Robolectric.buildActivity(BookmarkHistoryActivity.class).setup().get();
        BookmarkFolderFragment folders = (BookmarkFolderFragment) screen.fragments.get(0);
        RoboMenuItem sync = new RoboMenuItem(R.id.action_sync);

        // Signed out, the sync action opens settings on the login pane.
        folders.onOptionsItemSelected(sync);
        assertEquals(SyncPassResult.PASS_PRELOGIN, shadowOf(screen).getNextStartedActivity().getSerializableExtra("KEY_PANE"));

        signedIn("iris", "pass1234");
        // Signed in but with sync off, the action opens the sync settings pane instead.
        folders.onOptionsItemSelected(sync);
        assertEquals(SyncPassResult.PASS_SYNC, shadowOf(screen).getNextStartedActivity().getSerializableExtra("KEY_PANE"));

        Environment2.INSTANCE.syncEnabled.setValue(true);
        SyncTaskTest.addBookmark("Iris's", "https://iris.example/");
        // With sync on, the action syncs directly, and the bookmark added just before must reach
        // the server.
        folders.onOptionsItemSelected(sync);
        settle();
        assertTrue(String.valueOf(fromServer("get", "iris", "pass1234").getBookmarks()).contains("https://iris.example/"));
    }
}

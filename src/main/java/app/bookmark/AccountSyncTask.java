/*
 * Runs one of four account or bookmark jobs chosen by the constructor, which fixes a mode number
 * and reuses the untyped fields context, input and result differently for each mode. Modes 0 and 1
 * read a tab's current bookmark from its preview list in doInBackground. For mode 0, onPostExecute
 * then opens the editor or quick-adds the bookmark. For mode 1, it recolours a panel's bookmark
 * button. Mode 2 posts a mail and password change for the logged-in client, and mode 3 checks a
 * username and password before any login; both pass the reply to handleResult. onFailure stays
 * silent for modes 0 and 1 and shows an error dialog for the rest.
 */
package app.bookmark;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.http.StringPref;

import app.http.SyncResult;
import app.browser.overlay.FeedPanel;
import app.dialog.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.feed.CompoundButtonListener;
import app.http.AppUtils;
import app.http.BooleanPreference;
import app.http.Environment2;
import app.http.FormUrlEncodedInputStream;
import app.http.SyncClient;
import app.media.AppController;
import app.media.BaseActivity;
import app.media.Constants;
import app.pass.settings.LoginModeAdapter;
import app.pass.settings.PassEditAccountClickListener;
import app.pass.settings.SyncConstants;
import app.sync.SyncSession;
import com.seldetra.sleipnir.bookmark.BookmarkItemEditActivity;
import com.seldetra.sleipnir.tab.Tab;

public final class AccountSyncTask extends BaseSyncTask {
    /**
     * Selects the branch in every switch below: 0 opens or adds a bookmark, 1 refreshes a button,
     * 2 changes the account and 3 checks a login. Each constructor fixes one value.
     */
    public final int mode;

    /**
     * Slots whose meaning depends on mode: context holds the callback, panel or listener; input
     * holds the tab or the password; result holds the found bookmark in modes 0 and 1 but the mail
     * or username in modes 2 and 3.
     */
    public final Object context;
    public final Object input;
    public Object result;

    private final void logSyncStart(final String description) {
    }

    private final void logSyncEnd(final String description) {
    }

    /**
     * Mode 0 passes 0 to the base constructor, so no progress message is loaded. The callback may
     * be null and runs only after a quick add.
     */
    public AccountSyncTask(final Tab tab, final Runnable callback) {
        super(0);
        this.mode = 0;
        this.input = tab;
        this.context = callback;
    }

    /**
     * Mode 1: masterPanel is the panel whose bookmark button is refreshed for this tab.
     */
    public AccountSyncTask(final FeedPanel masterPanel, final Tab tab) {
        super(0);
        this.mode = 1;
        this.context = masterPanel;
        this.input = tab;
    }

    /**
     * Mode 2: the new mail goes into result and the new password into input, and both are read
     * back when the request is built.
     */
    public AccountSyncTask(final PassEditAccountClickListener argActivity, final String newMail, final String newPassword) {
        super(2131821200);
        this.mode = 2;
        this.context = argActivity;
        this.result = newMail;
        this.input = newPassword;
    }

    /**
     * Mode 3: username goes into result and password into input. The callback is later handed to
     * the dialog listener built in onPostExecute.
     */
    public AccountSyncTask(final String username, final String password, final Runnable callback) {
        super(2131821204);
        this.mode = 3;
        this.result = username;
        this.input = password;
        this.context = callback;
    }

    @Override
    public final void doInBackground() {
        SyncResult response = null;
        switch (this.mode) {
        case 0: {
            // A null value here sends onPostExecute down its not-bookmarked branch.
            this.result = ((Tab) this.input).getPreviewList().takeValue();
            return;
        }
        case 1: {
            this.result = ((Tab) this.input).getPreviewList().takeValue();
            return;
        }
        case 2: {
            SyncClient client = SyncSession.client;
            // Without a session no request is sent; a locally built failure result goes to
            // handleResult instead.
            if (!client.isLoggedIn()) {
                response = new SyncResult("not logged in");
            } else {
                FormUrlEncodedInputStream urlParam = new FormUrlEncodedInputStream();
                // Authenticates with the client's current credentials, then adds the replacement
                // mail and password.
                urlParam.addParam("username", client.username);
                urlParam.addParam("pass", client.password);
                urlParam.addParam("new_mail", (String) this.result);
                String newPassword = (String) this.input;
                urlParam.addParam("new_pass", newPassword);
                response = SyncClient.sendRequest("https://api.bookmarks.example/sync/changeacc/", urlParam);
                // Success is judged as handleResult does: no primary error and a secondary payload
                // present. An empty new password leaves the stored password untouched, so changing
                // only the mail keeps later logins working.
                if (response.primary == null && response.secondary != null && !TextUtils.isEmpty(newPassword)) {
                    // Keep the stored password in step with the changed account
                    StringPref passwordPref = (StringPref) Environment2.INSTANCE.passwordPref;
                    SharedPreferences.Editor editor = ((SharedPreferences) passwordPref.preferences).edit();
                    // The password is written encrypted to preferences but kept as plain text in
                    // the client for later requests.
                    String encoded = AppUtils.encrypt(newPassword, null);
                    editor.putString((String) passwordPref.key, encoded).apply();
                    client.password = newPassword;
                }
            }
            // Stores the server's error text in errorMessage when the call failed.
            this.handleResult(response);
            return;
        }
        case 3: {
            response = null;
            // Mode 3 is only for logging in, so an existing session is reported as an error
            // instead of sending credentials.
            if (SyncSession.client.isLoggedIn()) {
                response = new SyncResult("already logged in");
            } else {
                FormUrlEncodedInputStream urlParam = new FormUrlEncodedInputStream();
                urlParam.addParam("username", (String) this.result);
                urlParam.addParam("pass", (String) this.input);
                response = SyncClient.sendRequest("https://api.bookmarks.example/sync/check/", urlParam);
            }
            this.handleResult(response);
            return;
        }
        } // switch
    }

    @Override
    public final void onPostExecute() {
        switch (this.mode) {
        case 1: {
            final Tab tab = (Tab) this.input;
            // The lookup ran in the background. If another tab became current meanwhile, the
            // button belongs to that tab and is left alone.
            if (!tab.isCurrent()) {
                return;
            }
            final ListItem currentBookmark = (ListItem) this.result;
            FeedPanel masterPanel = (FeedPanel) this.context;
            // Null means the page has no bookmark and gets one icon and tint pair; a found
            // bookmark gets the other pair.
            if (currentBookmark == null) {
                masterPanel.bookmarkButton.setImageResource(2131230931);
                masterPanel.bookmarkButton.setDefaultColorFilter(2131099771);
            } else {
                // Bookmark exists
                masterPanel.bookmarkButton.setImageResource(2131230929);
                masterPanel.bookmarkButton.setDefaultColorFilter(2131099704);
            }
            return;
        }
        case 0: {
            Tab tab = (Tab) this.input;
            final ListItem currentBookmark = (ListItem) this.result;

            // An existing bookmark is opened for editing rather than added a second time.
            if (currentBookmark != null) {
                BookmarkItemEditActivity.startEditItem(currentBookmark);
                return;
            }

            if (Constants.defaultInstance.quickBookmark.getValue()) {
                // add the bookmark directly instead of opening the editor
                String url = tab.model.url;
                String title = tab.model.title;
                Boolean parent = Boolean.FALSE;
                BookmarkDatabase db = BookmarkStore.DATABASE;
                // Runs query 6 on the database executor and takes the returned folder's id as the
                // new bookmark's parent.
                final Long id = ((FolderItem) db.dbExecutor.submit(new QueryTask(db, 6)).takeValue()).id;

                // Only the title, URL, the false flag and the folder id are filled in; the other
                // fields are null or empty.
                ListItem lItem = new ListItem(null, null, title, url, "", null, null, null, parent, id, null, null, null, null);
                // Saves the item, then removes it from the label returned by getItemsAsync.
                lItem.saveWithCallback(true, null);
                lItem.removeChild(((BookmarkLabel) db.getItemsAsync().takeValue()).id);

                // The callback is optional, because the Tab-and-Runnable constructor may receive
                // null.
                Runnable callback = (Runnable) this.context;
                if (callback != null) {
                    callback.run();
                }
            } else {
                // With quick bookmarking off, nothing is saved yet; the editor opens prefilled
                // with the tab's title and URL.
                BookmarkItemEditActivity.startNewItem(tab.model.title, tab.model.url);
            }
            return;
        }
        case 2: {
            PassEditAccountClickListener argActivity = (PassEditAccountClickListener) this.context;
            // Mode 2 success closes the activity held by the listener and shows a toast.
            argActivity.activity.finish();
            AppUtils.showToast(2131820577, false);
            return;
        }
        default: {
            // Mode 3 success builds a non-cancelable dialog from a layout holding a checkbox and a
            // spinner. The checkbox starts from the sync-enabled preference and is linked to the
            // spinner. The spinner lists login modes, starting at the first one.
            AppController executor = SyncConstants.executor;
            Activity activity = executor.currentActivity();
            View view = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(2131493057, null);
            CheckBox box = (CheckBox) view.findViewById(2131296892);
            Spinner spinner = (Spinner) view.findViewById(2131296893);
            box.setOnCheckedChangeListener(new CompoundButtonListener(2, spinner));
            box.setChecked(((BooleanPreference) Environment2.INSTANCE.syncEnabled).getValue());
            spinner.setAdapter(new LoginModeAdapter());
            spinner.setSelection(0);
            BaseActivity dialogActivity = executor.currentActivity();
            AlertDialogBuilder builder = new AlertDialogBuilder(dialogActivity);
            AlertParams params = (AlertParams) builder.params;
            params.view = view;
            params.cancelable = false;
            String password = (String) this.input;
            Runnable callback = (Runnable) this.context;
            String username = (String) this.result;
            // The only button hands the credentials, both views and the callback to
            // BookmarkDialogListener.
            builder.setPositiveButton(2131820926, new BookmarkDialogListener(username, password, box, spinner, callback));
            builder.show();
            return;
        }
        } // switch
    }

    @Override
    public final void onFailure(final String message) {
        switch (this.mode) {
        case 0:
        // A failed bookmark lookup produces no message for the user.
        case 1:  {
            // No further actions here
            return;
        }
        case 2: {
            // Mode 2 builds its dialog directly on the current activity, using the same title and
            // button resources as BaseSyncTask.showErrorDialog.
            BaseActivity activity = BaseActivity.appState.currentActivity();
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(2131820869);
            ((AlertParams) builder.params).message = message;
            builder.setPositiveButton(2131820716, null);
            builder.show();
            return;
        }
        default:  {
            // Mode 3 failures use the shared error dialog, which returns without showing anything
            // when no activity is current.
            BaseSyncTask.showErrorDialog(message);
            return;
        }
        } // switch
    }
}

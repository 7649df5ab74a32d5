/*
 * Handles the confirming click of three dialogs. The constructor that built the listener fixes the
 * kind and records it in action. Each constructor puts its arguments into the same four Object
 * fields, target, input, extra and view, but in a different arrangement, so onClick casts each
 * field back to the type its own constructor stored. Action 0 saves a folder's name and chosen
 * parent. Action 1 stores sync credentials and may start a sync. Any other action fills a Dict
 * from two text fields and saves it through a DalvaTraManager.
 */
package app.bookmark;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.http.Environment2;
import app.media.Constants;
import app.json.Dict;
import app.sync.SyncSession;
import app.dalvatra.DalvaTraManager;
import app.http.AppUtils;
import app.http.SyncClient;
import app.http.StringPref;
import app.http.StringPreference;

public final class BookmarkDialogListener implements DialogInterface.OnClickListener {
  /**
   * Set only by the constructors, to 0, 1 or 2; onClick handles every value other than 0 and 1 the
   * same way as 2.
   */
  public final int action;

  public final Object target;
  public final Object input;
  public final Object extra;
  public final View view;
  public final Runnable callback;

  public BookmarkDialogListener(
    final FolderItem target_,
    final EditText titleEditText,
    final BookmarkSpinnerAdapter spinnerAdapter,
    final Spinner spinner,
    final Runnable callback_
  ) {
    this.action = 0;

    target = target_;
    input = titleEditText;
    extra = spinnerAdapter;
    view = spinner;
    callback = callback_;
  }

  public BookmarkDialogListener(final String username, final String password, final CheckBox checkBox, final Spinner spinner, final Runnable callback_) {
    this.action = 1;

    input = username;
    extra = password;
    target = checkBox;
    view = spinner;
    callback = callback_;
  }

  public BookmarkDialogListener(final DalvaTraManager target_, final Dict inflater, final EditText nameEditText, final EditText urlEditText, final Runnable callback_) {
    this.action = 2;

    target = target_;
    extra = inflater;
    input = nameEditText;
    view = urlEditText;
    callback = callback_;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    switch (action) {
      case 0: {
        final FolderItem root = (FolderItem) target;
        final BookmarkSpinnerAdapter spinnerAdapter = (BookmarkSpinnerAdapter) extra;

        root.name = ((EditText) input).getText().toString();
        // The spinner's selected position indexes the adapter's items list, whose entry is cast to
        // FolderItem here; that folder's id becomes the new parent.
        root.parentId = ((FolderItem) spinnerAdapter.items.get(((Spinner) view).getSelectedItemPosition())).id;
        root.saveWithCallback(true, null);
        // Remembers the chosen parent, since populateSpinner reads lastFolderId to pick its start
        // folder when it is given no parent id.
        Constants.defaultInstance.lastFolderId.setValue(root.parentId);
        if (callback != null) callback.run();

        break;
      }
      case 1: {
        final SyncClient session = SyncSession.client;
        final Environment2 prefs = Environment2.INSTANCE;
        final String username = (String) input;
        ((StringPreference) prefs.usernamePref).set(username);

        // the password is stored encrypted
        final StringPref passwordPref = (StringPref) prefs.passwordPref;
        // Written straight through the SharedPreferences editor under the pref's own key and
        // applied, while the session fields below keep the plain password.
        final SharedPreferences.Editor editor = ((SharedPreferences) passwordPref.preferences).edit();
        final String password = (String) extra;
        editor.putString((String) passwordPref.key, AppUtils.encrypt(password, null)).apply();

        session.username = username;
        session.password = password;
        // When checked, a SyncTaskRunner runs with the sync mode selected in the spinner and the
        // callback is not run here; when unchecked, the callback runs at once.
        if (((CheckBox) target).isChecked()) {
          new SyncTaskRunner(
            this,
            (SyncMode) ((Spinner) view).getSelectedItem()
          ).execute(2);
        } else {
          callback.run();
        }

        break;
      }
      default: {
        final Dict info = (Dict) extra;
        info.putString("name", ((EditText) input).getText().toString());
        info.putString("url", ((EditText) view).getText().toString());

        final DalvaTraManager dalvaTra = (DalvaTraManager) target;
        // padRows runs before save so the saved rows are padded.
        dalvaTra.padRows();
        dalvaTra.save();
        callback.run();
      }
    }
  }
}

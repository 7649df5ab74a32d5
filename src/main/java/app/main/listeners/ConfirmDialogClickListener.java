/*
 * Handles the positive button of two confirmation dialogs on MainActivity, chosen by mode. Mode 0
 * closes the last tab, while other modes record that the notice was shown and then go on through
 * confirmCloseTab. Both branches look up the dialog_confirm checkbox in the given view, so that
 * view must contain it.
 */
package app.main.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import app.media.AppSettings;
import app.media.Constants;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;

public final class ConfirmDialogClickListener
    implements DialogInterface.OnClickListener {
  public final MainActivity activity;
  public final int mode;
  public final View view;

  public ConfirmDialogClickListener(
      final MainActivity acty, final View vi, final int mod) {
    mode = mod;
    activity = acty;
    view = vi;
  }

  @Override
  public final void onClick(final DialogInterface dlg, final int id) {
    final MainActivity acty = activity;
    final View vi = view;

    switch (mode) {
    case 0:
      final CheckBox check =
          (CheckBox)vi.findViewById(R.id.dialog_confirm);

      // Both branches still reach closeLastTab; the checkbox only decides whether to dismiss
      // or to drop tab restore.
      if (check.isChecked()) {
        dlg.dismiss();
      } else {
        acty.restoreTabs = false;
      }

      acty.closeLastTab();
      break;

    default:
      // Any mode other than 0 lands here. dialogNotice becomes true whether or not the box is
      // checked, and a checked box additionally sets confirmExit to false.
      final AppSettings store = Constants.defaultInstance;
      store.dialogNotice.setValue(true);

      final CheckBox confirmCheck =
          (CheckBox)vi.findViewById(R.id.dialog_confirm);

      if (confirmCheck.isChecked()) {
        store.confirmExit.setValue(false);
      }

      acty.confirmCloseTab();
    }
  }
}

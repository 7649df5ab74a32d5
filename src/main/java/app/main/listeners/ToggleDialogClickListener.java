/*
 * Sets featureOptIn from a dialog button and then rebuilds the tab UI with initTabUi. Mode 0 turns
 * the option off, matching the non-zero cancel path of DialogCancelListener. Mode 1 and any other
 * value turn it on.
 */
package app.main.listeners;

import android.content.DialogInterface;

import app.media.AppSettings;
import app.media.Constants;
import com.seldetra.sleipnir.main.MainActivity;

public final class ToggleDialogClickListener
    implements DialogInterface.OnClickListener {
  public final int mode;
  public final MainActivity activity;

  public ToggleDialogClickListener(final MainActivity acty, final int mod) {
    mode = mod;
    activity = acty;
  }

  @Override
  public final void onClick(final DialogInterface dlg, final int id) {
    final MainActivity acty = activity;
    final AppSettings store = Constants.defaultInstance;

    switch (mode) {
    case 0:
      store.featureOptIn.setValue(false);
      acty.initTabUi();
      break;
    case 1:
    default:
      store.featureOptIn.setValue(true);
      acty.initTabUi();
    }
  }
}

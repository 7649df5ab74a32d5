/*
 * Reacts to a dialog being cancelled, for example by the back key or an outside touch, according
 * to mode. Mode 0 goes on to confirmCloseTab. Any other mode turns featureOptIn off and rebuilds
 * the tab UI, the same outcome as mode 0 of ToggleDialogClickListener.
 */
package app.main.listeners;

import android.content.DialogInterface;

import app.media.AppSettings;
import app.media.Constants;
import com.seldetra.sleipnir.main.MainActivity;

public final class DialogCancelListener
    implements DialogInterface.OnCancelListener {
  public final int mode;
  public final MainActivity activity;

  public DialogCancelListener(final MainActivity acty, final int mod) {
    mode = mod;
    activity = acty;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    final MainActivity acty = activity;

    switch (mode) {
    case 0:
      acty.confirmCloseTab();
      break;
    default:
      final AppSettings store = Constants.defaultInstance;
      store.featureOptIn.setValue(false);

      acty.initTabUi();
    }
  }
}

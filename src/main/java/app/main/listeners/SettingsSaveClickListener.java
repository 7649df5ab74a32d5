/*
 * Saves the exit settings dialog and then quits the app. On confirm, it copies twelve checkboxes
 * into the exitOption preferences, dismisses the dialog, and posts MainActivityTask action 2,
 * which pauses the app, opens ExitActivity and finishes MainActivity. The holder is read only to
 * supply the activity for that task.
 */
package app.main.listeners;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.http.BooleanPreference;
import app.media.AppSettings;
import app.media.BaseActivity;
import app.media.Constants;
import com.seldetra.sleipnir.main.MainActivity;

public final class SettingsSaveClickListener
    implements DialogInterface.OnClickListener {
  public final OverlayHolder holder;

  // 開關群
  public final CheckBox boxA;
  public final CheckBox boxB;
  public final CheckBox boxC;
  public final CheckBox boxD;
  public final CheckBox boxE;
  public final CheckBox boxF;
  public final CheckBox boxG;
  public final CheckBox boxH;
  public final CheckBox boxI;
  public final CheckBox boxJ;
  public final CheckBox boxK;
  public final CheckBox boxL;

  public SettingsSaveClickListener(final OverlayHolder hold,
                                   final CheckBox a,
                                   final CheckBox b,
                                   final CheckBox c,
                                   final CheckBox d,
                                   final CheckBox e,
                                   final CheckBox f,
                                   final CheckBox g,
                                   final CheckBox h,
                                   final CheckBox i,
                                   final CheckBox j,
                                   final CheckBox k,
                                   final CheckBox l) {
    holder = hold;
    boxA = a;
    boxB = b;
    boxC = c;
    boxD = d;
    boxE = e;
    boxF = f;
    boxG = g;
    boxH = h;
    boxI = i;
    boxJ = j;
    boxK = k;
    boxL = l;
  }

  @Override
  public final void onClick(final DialogInterface dlg, final int id) {
    final AppSettings store = Constants.defaultInstance;

    // 保存設定値
    store.exitOptionA.setValue(boxA.isChecked());
    store.exitOptionB.setValue(boxB.isChecked());
    store.exitOptionC.setValue(boxC.isChecked());
    store.exitOptionD.setValue(boxD.isChecked());
    store.exitOptionE.setValue(boxE.isChecked());
    store.exitOptionF.setValue(boxF.isChecked());
    store.exitOptionG.setValue(boxG.isChecked());
    store.exitOptionH.setValue(boxH.isChecked());
    store.exitOptionI.setValue(boxI.isChecked());
    store.exitOptionJ.setValue(boxJ.isChecked());
    store.exitOptionK.setValue(boxK.isChecked());

    // 此項以相反值儲存
    final BooleanPreference pref = store.exitOptionL;
    // Example: a checked boxL stores false in exitOptionL and an unchecked one stores true,
    // whereas boxes A to K store their checked state unchanged.
    pref.setValue(!boxL.isChecked());
    dlg.dismiss();

    // 結束應用程式
    final MainActivity acty = holder.activity;

    // Every preference is written before action 2 is posted, so the saved values are already in
    // place when the exit sequence removes the lifecycle listener and finishes the activity.
    final MainActivityTask setting =
      new MainActivityTask(acty, 2);

    BaseActivity.appState.post(setting);
  }
}

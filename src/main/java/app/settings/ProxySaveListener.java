/*
 * Saves the edit form into a UserAgentRule when a dialog button is clicked. Like
 * ProxyApplyListener it clears userAgent, appPackage and appActivity and refills one side from the
 * manual input or the preset spinner. Here the checkbox decides persistence: only when it is
 * checked is the URL pattern rebuilt and the rule saved to RuleDatabaseHolder.database; the
 * in-memory rule is changed either way, its enabled flag is never set, and onSaved runs in both
 * cases.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import app.media.StringPair;

import com.seldetra.common.MaterialSpinner;
import com.seldetra.sleipnir.tab.BackgroundTask;

public final class ProxySaveListener implements DialogInterface.OnClickListener {
  public final EditText hostEdit;

  public final CheckBox authCheckBox;

  public final EditText pathEdit;

  public final RadioButton manualRadio;

  public final MaterialSpinner hostSpinner;

  public final MaterialSpinner presetSpinner;

  public final MaterialSpinner matchSpinner;

  public final UserAgentRule proxy;

  public final Runnable onSaved;

  public ProxySaveListener(UserAgentRule proxy, RadioButton manualRadio, EditText proxyPortEdit, MaterialSpinner hostSpinner, MaterialSpinner presetSpinner, CheckBox authCheckBox, MaterialSpinner matchSpinner, EditText pathEdit, BackgroundTask onSaved) {
    this.proxy = proxy;
    this.manualRadio = manualRadio;
    this.hostEdit = proxyPortEdit;
    this.hostSpinner = hostSpinner;
    this.presetSpinner = presetSpinner;
    this.authCheckBox = authCheckBox;
    this.matchSpinner = matchSpinner;
    this.pathEdit = pathEdit;
    this.onSaved = onSaved;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    UserAgentRule proxy = this.proxy;
    proxy.userAgent = null;
    proxy.appPackage = null;
    proxy.appActivity = null;
    if (manualRadio.isChecked()) {
      EditText manualEdit = hostEdit;
      String text;
      // The text field is visible only while the host spinner's last entry is picked; otherwise
      // the spinner's selected string is used.
      if (manualEdit.getVisibility() == View.VISIBLE)
        text = manualEdit.getText().toString();
      else
        text = (String) hostSpinner.getSelectedItem();
      proxy.userAgent = text;
    } else {
      StringPair appInfo = (StringPair) presetSpinner.getSelectedItem();
      proxy.appPackage = appInfo.first;
      proxy.appActivity = appInfo.second;
    }
    if (authCheckBox.isChecked()) {
      UserAgentRule.updatePattern(proxy, (MatchMode) matchSpinner.getSelectedItem(), pathEdit.getText().toString());
      String[] columnNames = ViewModeDatabase.columns;
      proxy.save(RuleDatabaseHolder.database);
    }
    // Runs whether or not the rule was saved.
    onSaved.run();
  }
}

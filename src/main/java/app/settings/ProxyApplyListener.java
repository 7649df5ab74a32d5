/*
 * Copies the edit form into a UserAgentRule and saves it when the apply button is clicked. It
 * first clears userAgent, appPackage and appActivity, then fills either the user agent, when the
 * manual radio is checked, or the app package and activity from the preset spinner, so the saved
 * rule holds only one of the two. It then rebuilds the URL pattern from the match spinner and path
 * text, saves to RuleDatabaseHolder.database and reports Boolean.TRUE to onApplied.
 */
package app.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import app.http.ResultCallback;
import app.media.StringPair;

import com.seldetra.common.MaterialSpinner;

public final class ProxyApplyListener implements View.OnClickListener {
  public final EditText hostEdit;

  public final CheckBox authCheckBox;

  public final EditText pathEdit;

  public final RadioButton manualRadio;

  public final MaterialSpinner hostSpinner;

  public final MaterialSpinner presetSpinner;

  public final MaterialSpinner matchSpinner;

  public final ResultCallback onApplied;

  public final UserAgentRule proxy;

  public ProxyApplyListener(UserAgentRule proxy, RadioButton manualRadio, EditText proxyPortEdit, MaterialSpinner hostSpinner, MaterialSpinner presetSpinner, MaterialSpinner matchSpinner, EditText pathEdit, CheckBox authCheckBox, ResultCallback onApplied) {
    this.proxy = proxy;
    this.manualRadio = manualRadio;
    this.hostEdit = proxyPortEdit;
    this.hostSpinner = hostSpinner;
    this.presetSpinner = presetSpinner;
    this.matchSpinner = matchSpinner;
    this.pathEdit = pathEdit;
    this.authCheckBox = authCheckBox;
    this.onApplied = onApplied;
  }

  @Override
  public final void onClick(View view) {
    UserAgentRule proxy = this.proxy;
    proxy.userAgent = null;
    proxy.appPackage = null;
    proxy.appActivity = null;
    if (manualRadio.isChecked()) {
      EditText manualEdit = hostEdit;
      String text;
      // The text field is visible only while the host spinner's last entry is picked; otherwise
      // the spinner's selected string becomes the user agent.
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
    UserAgentRule.updatePattern(proxy, (MatchMode) matchSpinner.getSelectedItem(), pathEdit.getText().toString());
    // Unlike ProxySaveListener, the checkbox only sets enabled here; the rule is saved either way.
    proxy.enabled = authCheckBox.isChecked();
    String[] columnNames = ViewModeDatabase.columns;
    proxy.save(RuleDatabaseHolder.database);
    Boolean result = Boolean.TRUE;
    onApplied.onResult(result);
  }
}

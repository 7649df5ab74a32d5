/*
 * Reacts to a compound button's checked state by enabling one set of inputs and disabling another,
 * or by showing and hiding views. Modes 0 and 2 enable hostSpinner and portEdit and disable
 * targetView when checked; modes 1 and 3 do the opposite. The three-argument constructor sets mode
 * 4, which shows hostSpinner only while checked and then shows either the text view or the edit
 * field, depending on whether the spinner's last entry is selected.
 */
package app.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.seldetra.common.MaterialSpinner;

public final class ProxyToggleListener implements CompoundButton.OnCheckedChangeListener {
  public final int mode;

  public final EditText portEdit;

  public final MaterialSpinner hostSpinner;

  public final View targetView;

  /**
   * The second argument is stored as portEdit and the third as targetView; ProxyEditFragment
   * passes its host spinner, free-text user-agent field and preset spinner in that order.
   */
  public ProxyToggleListener(MaterialSpinner hostSpinner, EditText presetSpinner, MaterialSpinner proxyPortEdit, int mode) {
    this.mode = mode;
    this.hostSpinner = hostSpinner;
    this.portEdit = presetSpinner;
    this.targetView = proxyPortEdit;
  }

  public ProxyToggleListener(MaterialSpinner hostSpinner, TextView patternView, EditText pathEdit) {
    mode = 4;
    this.hostSpinner = hostSpinner;
    this.targetView = patternView;
    this.portEdit = pathEdit;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (mode) {
      case 0:
        hostSpinner.setEnabled(isChecked);
        portEdit.setEnabled(isChecked);
        ((MaterialSpinner) targetView).setEnabled(!isChecked);
        break;
      case 1:
        hostSpinner.setEnabled(!isChecked);
        portEdit.setEnabled(!isChecked);
        ((MaterialSpinner) targetView).setEnabled(isChecked);
        break;
      case 2:
        hostSpinner.setEnabled(isChecked);
        portEdit.setEnabled(isChecked);
        ((MaterialSpinner) targetView).setEnabled(!isChecked);
        break;
      case 3:
        hostSpinner.setEnabled(!isChecked);
        portEdit.setEnabled(!isChecked);
        ((MaterialSpinner) targetView).setEnabled(isChecked);
        break;
      default: {
        MaterialSpinner hostSpinner = this.hostSpinner;
        // With 4 entries, position 3 sets isLast: checked then shows portEdit and hides
        // targetView, while unchecked hides all three views.
        int isLast = (hostSpinner.getSelectedItemPosition() == hostSpinner.getCount() - 1) ? 1 : 0;
        hostSpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        int textVisibility = isChecked && isLast == 0 ? View.VISIBLE : View.GONE;
        ((TextView) targetView).setVisibility(textVisibility);
        int editVisibility = isChecked && isLast != 0 ? View.VISIBLE : View.GONE;
        portEdit.setVisibility(editVisibility);
        break;
      }
    }
  }
}

/*
 * Keeps the match-mode controls in step with the match spinner: picking its last entry hides the
 * pattern preview and shows the path field, and any other entry does the reverse. On each
 * selection it rebuilds the pattern from the rule's url, the selected MatchMode and the current
 * path text, and shows it without its wildcard scheme in the preview. Both modes behave the same,
 * and a cleared selection does nothing.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.seldetra.common.MaterialSpinner;

public final class SpinnerTextListener implements AdapterView.OnItemSelectedListener {
  public final int mode;

  public final MaterialSpinner spinner;

  public final TextView titleView;

  public final EditText pathEdit;

  public final UserAgentRule proxy;

  public SpinnerTextListener(UserAgentRule proxy, MaterialSpinner spinner, TextView patternView, EditText pathEdit, int mode) {
    this.mode = mode;
    this.proxy = proxy;
    this.spinner = spinner;
    this.titleView = patternView;
    this.pathEdit = pathEdit;
  }

  /**
   * Does nothing; both modes of onNothingSelected call it.
   */
  private final void ignoreSelectionSecond(AdapterView<?> parent) {}

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    switch (mode) {
      case 0: {
        MaterialSpinner pSpinner = spinner;
        // The position decides the layout; with 4 entries, position 3 counts as last and reveals
        // the path field.
        int isLast = (position == pSpinner.getCount() - 1) ? 1 : 0;
        int titleVisibility = isLast == 0 ? View.VISIBLE : View.GONE;
        titleView.setVisibility(titleVisibility);
        int pathVisibility = isLast != 0 ? View.VISIBLE : View.GONE;
        pathEdit.setVisibility(pathVisibility);
        // The preview text is refreshed even when it has just been hidden.
        String buildText = UserAgentRule.buildPattern(proxy.url, (MatchMode) spinner.getSelectedItem(), pathEdit.getText().toString());
        titleView.setText(UserAgentRule.stripWildcardScheme(buildText));
        break;
      }
      default: {
        MaterialSpinner hostSpinner = spinner;
        int isCustom = (position == hostSpinner.getCount() - 1) ? 1 : 0;
        int titleVisibility = isCustom == 0 ? View.VISIBLE : View.GONE;
        titleView.setVisibility(titleVisibility);
        int pathVisibility = isCustom != 0 ? View.VISIBLE : View.GONE;
        pathEdit.setVisibility(pathVisibility);
        String buildText = UserAgentRule.buildPattern(proxy.url, (MatchMode) spinner.getSelectedItem(), pathEdit.getText().toString());
        titleView.setText(UserAgentRule.stripWildcardScheme(buildText));
        break;
      }
    }
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {
    // Case 0 falls through to the default, and each call does nothing.
    switch (mode) {
      case 0:
        ignoreSelectionSecond(parent);
      default:
        ignoreSelectionSecond(parent);
    }
  }
}

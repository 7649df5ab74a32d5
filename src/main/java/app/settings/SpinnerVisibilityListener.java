/*
 * Shows an edit field only while its spinner's last entry is selected and hides it otherwise;
 * ProxyEditFragment uses mode 0 to reveal the free-text user-agent field on the host spinner's
 * final choice. The modes differ only in whether entries are counted through the adapter or the
 * spinner itself.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.seldetra.common.MaterialSpinner;

public final class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {
  public final int mode;

  public final MaterialSpinner spinner;

  public final EditText visibleView;

  public SpinnerVisibilityListener(MaterialSpinner spinner, EditText buttonView, int mode) {
    this.mode = mode;
    this.spinner = spinner;
    this.visibleView = buttonView;
  }

  private final void ignoreSelectionSecond(AdapterView<?> parent) {}

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    switch (mode) {
      case 0: {
        MaterialSpinner hostSpinner = spinner;
        // With 5 choices in the adapter, position 4 shows the field and positions 0 to 3 hide it.
        int isLast = (position == hostSpinner.getAdapter().getCount() - 1) ? 1 : 0;
        int visibility = isLast != 0 ? View.VISIBLE : View.GONE;
        visibleView.setVisibility(visibility);
        break;
      }
      default: {
        MaterialSpinner pSpinner = spinner;
        int isLast = (position == pSpinner.getCount() - 1) ? 1 : 0;
        int visibility = isLast != 0 ? View.VISIBLE : View.GONE;
        visibleView.setVisibility(visibility);
        break;
      }
    }
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {
    switch (mode) {
      case 0:
        ignoreSelectionSecond(parent);
      default:
        ignoreSelectionSecond(parent);
    }
  }
}

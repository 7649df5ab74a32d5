/*
 * Hides the soft keyboard through AppUtils.hideKeyboard when the watched view loses focus; gaining
 * focus does nothing.
 */
package app.search;

import android.view.View;

import app.http.AppUtils;

public final class KeyboardHideFocusListener implements View.OnFocusChangeListener {

  // フォーカスが外れたらキーボードを隠す
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      AppUtils.hideKeyboard(v);
    }
  }

}

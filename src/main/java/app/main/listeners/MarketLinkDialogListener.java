/*
 * Handles a dialog button that either leads the user to the app's store listing or closes the
 * current screen. Action 0 opens a fixed web page in a new, selected tab when AppUtils.isNgp is
 * true; otherwise it launches a market: URI built from the current activity's package name. Action
 * 1 finishes the current activity, and other values do nothing.
 */
package app.main.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.http.AppUtils;
import app.media.BaseActivity;
import com.seldetra.sleipnir.tab.TabManager;

public final class MarketLinkDialogListener
     implements DialogInterface.OnClickListener {
  public final int action;

  public MarketLinkDialogListener(final int act) {
    action = act;
  }

  @Override
  public final void onClick(final DialogInterface dlg, final int id) {
    switch (action) {
    case 0:
      if (AppUtils.isNgp()) {
        TabManager.instance.openNewTab(
          "https://www.browser-vendor.example/mobile/android/").select();
      } else {
        // 取得目前檢視 Activity
        final BaseActivity acty = BaseActivity.appState.currentActivity();

        // 開啟 Google Play 上本應用程式的頁面
        // 使用 Intent.setFlags(FLAG_ACTIVITY_NEW_TASK)
        final Intent intent = new Intent(
          Intent.ACTION_VIEW, Uri.parse(
            "market://details?id=" + acty.getPackageName()));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        acty.startActivity(intent);
      }
      break;
    case 1:
      BaseActivity.appState.currentActivity().finish();
    }
  }
}

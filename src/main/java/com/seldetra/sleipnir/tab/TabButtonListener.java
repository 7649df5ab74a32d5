/*
 * Click handler for a tab group's buttons. Action 0 asks the group to confirm closing and passes
 * an ActionRunnable to run afterwards. Any other action appends a new tab, loads the home page,
 * selects it, hides the button and finishes host, which must then be an Activity.
 */
package com.seldetra.sleipnir.tab;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

public final class TabButtonListener implements View.OnClickListener {
  public final int action;
  public final TabGroup group;
  public final KeyEvent.Callback host;

  public TabButtonListener(TabGroup group, KeyEvent.Callback host, int action) {
    super();
    this.action = action;
    this.group = group;
    this.host = host;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0: {
        ActionRunnable onClosed = new ActionRunnable(1, this);
        this.group.confirmClose(false, onClosed);
        break;
      }
      default: {
        Tab newTab = group.createTab(group.tabs.size());
        newTab.loadHomePage();
        newTab.select();
        view.setVisibility(View.GONE);
        Activity activity = (Activity) host;
        activity.finish();
        break;
      }
    }
  }
}

/*
 * Dialog button handler that closes the group's tabs, passing the checkbox state as the save flag
 * together with keepGroup, and then runs onConfirm when one was given.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class ConfirmCloseListener implements DialogInterface.OnClickListener {
  public final TabGroup group;
  public final CheckBox checkBox;
  public final boolean keepGroup;
  public final Runnable onConfirm;

  public ConfirmCloseListener(TabGroup group, CheckBox checkBox, boolean keepGroup, ActionRunnable onConfirm) {
    super();
    this.group = group;
    this.checkBox = checkBox;
    this.keepGroup = keepGroup;
    this.onConfirm = onConfirm;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    boolean save = checkBox.isChecked();
    group.closeTabs(save, keepGroup, true);
    if (onConfirm != null) {
      onConfirm.run();
    }
  }
}

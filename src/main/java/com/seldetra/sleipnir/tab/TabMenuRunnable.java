/*
 * Posted by ActionModeCallbackWrapper while text is selected. It finds the MainActivity through
 * the tab's owner chain and sets its UI mode to 3 for kind 0, or to 1 for any other kind.
 */
package com.seldetra.sleipnir.tab;

import com.seldetra.sleipnir.main.MainActivity;

public final class TabMenuRunnable implements Runnable {
   public final int kind;
   public final ActionModeCallbackWrapper owner;
   
   public TabMenuRunnable(final ActionModeCallbackWrapper actionModeCallbackWrapper, final int kind) {
      this.kind = kind;
      this.owner = actionModeCallbackWrapper;
   }
   
   @Override
   public final void run() {
      // The owner chain is resolved when the runnable runs, not when it is posted.
      final MainActivity activity = (MainActivity) ((TabManager) ((TabGroup) ((Tab) this.owner.host.touchState.tab.context.owner).tabHost.owner).host.owner).tabGroupsHolder.owner;
      switch (this.kind) {
      case 0:
         activity.uiController.setMode(3);
         break;
      default:
         activity.uiController.setMode(1);
      }
   }
}

/*
 * Wraps a WebView's own text-selection or find-in-page action mode callback and forwards every
 * call to it, changing the main activity's UI mode around it. GestureWebView.startActionMode picks
 * the kind from the callback's class name. Kind 0 (selection) hands its mode changes to
 * TabMenuRunnable through the shared AppController, and may blank the title. Any other kind (find)
 * sets mode 4 directly on create and mode 1 on destroy.
 */
package com.seldetra.sleipnir.tab;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.seldetra.sleipnir.main.MainActivity;

import app.http.FileUtils;

public final class ActionModeCallbackWrapper implements ActionMode.Callback {
   public final int kind;
   public final GestureWebView host;
   public final ActionMode.Callback callback;
   
   public ActionModeCallbackWrapper(final GestureWebView host, final ActionMode.Callback callback, final int kind) {
      this.kind = kind;
      this.host = host;
      this.callback = callback;
   }
   
   @Override
   public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
      switch (this.kind) { 
      case 0:
         return this.callback.onActionItemClicked(actionMode, menuItem);
      default:
         return this.callback.onActionItemClicked(actionMode, menuItem);
      }
   }
   
   @Override
   public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
      switch (this.kind) {
      case 0:
         // The switch to mode 3 is posted as a TabMenuRunnable through AppController rather than
         // made inline, and the wrapped callback then builds the menu.
         GestureWebView.selectionActionModeType.post(new TabMenuRunnable(this, 0));
         return this.callback.onCreateActionMode(actionMode, menu);
      default:
         ((MainActivity) ((TabManager) ((TabGroup) ((Tab) this.host.touchState.tab.context.owner).tabHost.owner).host.owner).tabGroupsHolder.owner).uiController.setMode(4);
         return this.callback.onCreateActionMode(actionMode, menu);
      }
   }
   
   @Override
   public void onDestroyActionMode(final ActionMode actionMode) {
      switch (this.kind) {
      case 0:
         this.callback.onDestroyActionMode(actionMode);
         // The wrapped callback tears down first, then mode 1 is posted through TabMenuRunnable
         // kind 1.
         GestureWebView.selectionActionModeType.post(new TabMenuRunnable(this, 1));
         break;
      default:
         this.callback.onDestroyActionMode(actionMode);
         ((MainActivity) ((TabManager) ((TabGroup) ((Tab) this.host.touchState.tab.context.owner).tabHost.owner).host.owner).tabGroupsHolder.owner).uiController.setMode(1);
      }
   }
   
   @Override
   public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
      switch (this.kind) {
      case 0:
         // When FileUtils.showsActionModeTitle() is false, the title is cleared before the wrapped
         // callback prepares the mode.
         if (!FileUtils.showsActionModeTitle()) {
            actionMode.setTitle("");
         }
         return this.callback.onPrepareActionMode(actionMode, menu);
      default:
         return this.callback.onPrepareActionMode(actionMode, menu);
      }
   }
}

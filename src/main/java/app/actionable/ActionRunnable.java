/*
 * Deferred step for an alternative-action button, chosen by kind: kind 0 clears the stored
 * alternative, and other kinds open a picker for a new one.
 */
package app.actionable;

import app.autofill.ActionClickListener;
import app.json.Dict;

public final class ActionRunnable implements Runnable {
   public final int kind;
   public final ActionClickListener owner;

   public ActionRunnable(ActionClickListener owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      // AA_ALT_ACTION is removed before target runs, so target sees settings without an
      // alternative action.
      case 0: {
         ActionClickListener owner = this.owner;
         ((Dict)owner.payload).remove("AA_ALT_ACTION");
         ((Runnable)owner.target).run();
         return;
      }
      // Uses a plain-actionable factory; showAddDialog keeps target as onDone, and saveState runs
      // it after storing the pick under AA_ALT_ACTION.
      default: {
         ActionClickListener owner = this.owner;
         ((ActionableFragment)owner.holder).showAddDialog(new ActionableFactory(0), (Runnable)owner.target);
         return;
      }
      }
   }
}

/*
 * Writes a check box's state into the owner's CB_ENABLED setting and then runs onChanged;
 * PanelActionable.createView returns no view while CB_ENABLED is false.
 */
package app.actionable;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final PanelActionable owner;
   public final Runnable onChanged;

   public CheckedChangeListener(PanelActionable owner, Runnable onChanged) {
      this.owner = owner;
      this.onChanged = onChanged;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean checked) {
      this.owner.settings.putBoolean("CB_ENABLED", checked);
      this.onChanged.run();
   }
}

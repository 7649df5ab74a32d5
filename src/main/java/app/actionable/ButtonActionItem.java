/*
 * Editor item made of a single button. An ActionRunnable built from the settings and the button
 * runs once straight away, then goes with the settings and fragment into an ActionClickListener
 * that handles the button's clicks.
 */
package app.actionable;

import android.view.View;
import android.widget.Button;

import app.autofill.ActionClickListener;
import app.json.Dict;
import app.settings.ActionRunnable;

public final class ButtonActionItem implements PanelItem {
   @Override
   public final void onClose() {
   }

   @Override
   public final View createView(Dict settings, ActionableFragment fragment) {
      View view = PanelBase.DEFAULT_TYPE.inflateView(2131492900);
      Button button = (Button)view.findViewById(2131296627);
      ActionRunnable labelUpdater = new ActionRunnable(settings, button, 10, false);
      labelUpdater.run();
      button.setOnClickListener(new ActionClickListener(settings, fragment, labelUpdater));
      return view;
   }

   @Override
   public final void saveSettings(Dict settings) {
   }
}

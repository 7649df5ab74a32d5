/*
 * Runs one of three small jobs picked by kind, each reading from the target object. Kind 0 returns
 * the store's name. Kind 1 decides whether to ask before exiting and posts counter work to the
 * activity's handler. Any other kind returns copies of the stored buttons.
 */
package app.autofill;

import com.seldetra.sleipnir.main.MainActivity;

import app.media.AppSettings;
import app.media.Constants;

import app.http.IntPreference;

import app.main.listeners.DelayedAction;

import app.favicon.GroupedActionRunnable;

import app.actionable.CustomButtonStore;
import app.actionable.PanelActionable;

import java.util.LinkedList;
import java.util.concurrent.Callable;

public final class ActivityCheckTask implements Callable {
  public final Object target;
  public final int kind;

  public ActivityCheckTask(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object call() {
    switch (kind) {

      case 0:

        return ((AutofillStore) target).name;

      case 1:

        AppSettings settings = Constants.defaultInstance;
        boolean askExit = settings.confirmExit.getValue();
        MainActivity activity = (MainActivity) target;
        if (askExit) {
          int exitCount = settings.exitCounter.getValue() + 1;
          // The question is asked only once the incremented counter passes 3. A stored count of 3
          // gives 4 and true; a stored count of 0 gives 1 and false.
          askExit = exitCount > 3;
          activity.mainHandler.execute(new DelayedAction(exitCount, 0));
        } else {
          Object launchState = MainActivity.pendingHolder;
          IntPreference pref = settings.exitCounter;
          // When confirmation is off, work is queued only for a counter above zero; at zero
          // nothing is posted.
          if (pref.getValue() > 0) {
            activity.mainHandler.execute(new GroupedActionRunnable(4, pref));
          }
        }
        return askExit;

      default:

        LinkedList<PanelActionable> buttonList = new LinkedList();
        for (PanelActionable button : (LinkedList<PanelActionable>) ((CustomButtonStore) target).buttons) {
          // Each copy is a new PanelActionable built from the original's settings, so the list
          // holds new objects rather than the store's own buttons.
          buttonList.add(new PanelActionable(button.settings));
        }
        return buttonList;

    }
  }
}

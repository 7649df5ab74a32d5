/*
 * Settings screen that edits one actionable. onCreateView resolves the actionable, gathers its
 * editor items from the factory and then from its type, and stacks each item's view. showAddDialog
 * opens a nested PanelFragment targeting this fragment; its chosen actionable comes back through
 * saveState, is stored under the requested key, and then onDone runs. When the view is destroyed
 * without being dismissed, every item gets onClose.
 */
package app.actionable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.json.Dict;
import app.http.ViewUtils2;
import app.media.AppController;

import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.LinkedList;

public class ActionableFragment extends SettingsActivity.BaseSettingsFragment implements SettingsStateListener {
   /**
    * Null until onCreateView resolves it; getTitleResId and saveState dereference it, so both
    * depend on a view having been created first.
    */
   public PanelBase actionable;
   /**
    * Editor items for the current view, rebuilt on every onCreateView.
    */
   public final LinkedList actionables = new LinkedList();
   /**
    * Callback run after saveState stores a chosen actionable; set by showAddDialog.
    */
   public Runnable onDone;
   /**
    * When true, onDestroyView skips calling onClose on the items.
    */
   public boolean dismissed = false;

   @Override
   public final void onResume() {
      super.onResume();
   }

   @Override
   public final int getTitleResId() {
      return this.actionable.type.getTitleResId(false);
   }

   public final void showAddDialog(ActionableFactory factory, Runnable runnable) {
      // Only one pending callback is kept, so a second call replaces the first.
      this.onDone = runnable;
      Bundle args = new Bundle();
      args.putSerializable("KEY_INHERITOR", factory);
      // Names the settings key where saveState will put the result; here it is always the
      // alternative-action slot.
      args.putString("KEY_TO_ADD_CHOOSEN_ACTIONABLE", "AA_ALT_ACTION");
      androidx.fragment.app.Fragment fragment = new PanelFragment();
      fragment.setArguments(args);
      fragment.setTargetFragment(this, 0);
      ((SettingsActivity)this.getActivity()).showFragment(fragment);
   }

   @Override
   public final void saveState(Bundle bundle) {
      // Example: a bundle whose KEY_TO_ADD_CHOOSEN_ACTIONABLE is "AA_ALT_ACTION" replaces the
      // actionable's alternative action with the dict parsed from KEY_JSON, and then onDone runs.
      String key = bundle.getString("KEY_TO_ADD_CHOOSEN_ACTIONABLE");
      Dict chosen = ViewUtils2.parseDict(bundle.getString("KEY_JSON"));
      this.actionable.settings.put(key, chosen);
      Runnable runnable = this.onDone;
      if(runnable != null) {
         runnable.run();
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ActionableFactory factory = (ActionableFactory)this.getArguments().getSerializable("KEY_INHERITOR");
      PanelBase created;
      // An existing actionable is kept, so edits survive the view being recreated; otherwise
      // stored JSON wins over a bare KEY_TYPE.
      if(this.actionable != null) {
         created = this.actionable;
      } else if(this.getArguments().containsKey("KEY_JSON")) {
         created = factory.createActionable(ViewUtils2.parseDict(this.getArguments().getString("KEY_JSON")));
      } else {
         if(!this.getArguments().containsKey("KEY_TYPE")) {
            // With neither JSON nor a type there is nothing to edit, and after throwIfDebug
            // returns the fragment supplies no view.
            AppController.throwIfDebug("ActionableFragment takes no actionable");
            return null;
         }

         created = factory.createActionable((ActionableType)this.getArguments().getSerializable("KEY_TYPE"));
      }

      this.actionable = created;
      LinkedList items = this.actionables;
      // Cleared first so a recreated view does not add the same items a second time.
      items.clear();
      factory.populateItems(items);
      this.actionable.type.addItems(items);
      View view = (LinearLayout)inflater.inflate(2131492898, container, false);
      ViewGroup itemContainer = (LinearLayout)view.findViewById(2131296434);

      for(PanelItem item : (LinkedList<PanelItem>)items) {
         LinearLayout.LayoutParams params = ViewUtils2.wrapParams();
         ViewUtils2.setMargins(params, 24, 24, 24, 0);
         itemContainer.addView(item.createView(this.actionable.settings, this), params);
      }

      // The two close buttons share one listener class and are told apart by kind 0 and kind 1.
      view.findViewById(2131296719).setOnClickListener(new CloseClickListener(this, 0));
      view.findViewById(2131296392).setOnClickListener(new CloseClickListener(this, 1));
      return view;
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      if(!this.dismissed) {
         for(PanelItem item : (LinkedList<PanelItem>)this.actionables) {
            Dict settings = this.actionable.settings;
            item.onClose();
         }
      }

   }
}

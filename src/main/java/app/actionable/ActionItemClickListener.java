/*
 * Opens the editor for a tapped entry of a custom button list. The entry at the clicked position
 * is sent as JSON to a new ActionableFragment, together with its index and a panel-actionable
 * factory, and the settings activity shows that fragment.
 */
package app.actionable;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.feed.ResultCallback;

import com.seldetra.sleipnir.settings.SettingsActivity;

public final class ActionItemClickListener implements AdapterView.OnItemClickListener {
   public final ResultCallback owner;

   public ActionItemClickListener(ResultCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      ResultCallback owner = this.owner;
      PanelActionable button = (PanelActionable)((CustomButtonListFragment)owner.target).buttons.get(position);
      // The tab bar entry cannot be edited, so taps on it do nothing.
      if(button.isTabBar()) {
         return;
      }

      Bundle args = new Bundle();
      args.putSerializable("KEY_INHERITOR", new ActionableFactory(1));
      args.putString("KEY_JSON", button.settings.toString());
      args.putInt("KEY_EDITING_INDEX", position);
      androidx.fragment.app.Fragment fragment = new ActionableFragment();
      fragment.setArguments(args);
      androidx.fragment.app.Fragment host = (CustomButtonListFragment)owner.target;
      // The list is set as target so the editor can reach it, and KEY_EDITING_INDEX carries the
      // position of the entry being edited.
      fragment.setTargetFragment(host, 0);
      ((SettingsActivity)host.getActivity()).showFragment(fragment);
   }
}

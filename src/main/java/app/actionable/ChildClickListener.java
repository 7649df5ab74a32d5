/*
 * Opens the editor for an actionable type tapped in the grouped list. It copies the host's
 * arguments, adds the type, and shows a new ActionableFragment whose target is the host, so the
 * editor's saved state goes back to the host.
 */
package app.actionable;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.seldetra.sleipnir.settings.SettingsActivity;

public final class ChildClickListener implements ExpandableListView.OnChildClickListener
{
    public final PanelFragment host;
    public final GroupAdapter adapter;

    public ChildClickListener(final PanelFragment host, final GroupAdapter adapter)
    {
        this.host = host;
        this.adapter = adapter;
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id)
    {
        final ActionableType type = adapter.getChild(groupPosition, childPosition);
        if(type == null)
        {
            // Returning false leaves the click unhandled when no type is found.
            return false;
        }
        // Copying leaves the host's own argument bundle unchanged.
        final Bundle args = new Bundle(host.getArguments());
        args.putSerializable("KEY_TYPE", type);
        final ActionableFragment fragment = new ActionableFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(host, 0);

        ((SettingsActivity)host.getActivity()).showFragment(fragment);

        return true;
    }
}

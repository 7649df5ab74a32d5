/*
 * Settings screen that lists the supported actionable types in an expandable list, built from the
 * ActionableFactory passed as KEY_INHERITOR in the arguments. A tap opens an editor that targets
 * this fragment. When the editor returns its state, saveState forwards the bundle to this
 * fragment's own target and pops this screen as well.
 */
package app.actionable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

public class PanelFragment extends SettingsActivity.BaseSettingsFragment implements SettingsStateListener
{
    public static final int TAB_INDEX;

    static
    {
        TAB_INDEX = 0;
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.actionables;
    }

    @Override
    public final void saveState(final Bundle dest)
    {
        ((SettingsStateListener)getTargetFragment()).saveState(dest);
        getParentFragmentManager().popBackStack();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        final Bundle args = getArguments();
        // Needs non-null arguments that hold KEY_INHERITOR.
        final ActionableFactory factory = (ActionableFactory)args.getSerializable("KEY_INHERITOR");
        final ExpandableListView list = new ExpandableListView(inflater.getContext());
        final GroupAdapter adapter = new GroupAdapter(factory);
        list.setAdapter(adapter);
        list.setOnChildClickListener(new ChildClickListener(this, adapter));
        return list;
    }
}

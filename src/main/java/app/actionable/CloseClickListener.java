/*
 * Closes an ActionableFragment. Action 0 saves first; any other action only pops the back stack.
 * Saving has every panel item write into the shared settings dict, puts that dict as JSON under
 * KEY_JSON in a copy of the fragment's arguments, and hands the bundle to the target fragment's
 * saveState before popping.
 */
package app.actionable;

import android.os.Bundle;
import android.view.View;

import java.util.Iterator;

public final class CloseClickListener implements View.OnClickListener
{
    public final int action;

    public final ActionableFragment fragment;

    public CloseClickListener(final ActionableFragment fragment, final int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v)
    {
        switch(action)
        {
            case 0:
            {
                // Set before any item saves or the state is passed on.
                fragment.dismissed = true;
                final Iterator iterator = fragment.actionables.iterator();
                while(iterator.hasNext())
                {
                    ((PanelItem)iterator.next()).saveSettings(fragment.actionable.settings);
                }
                final Bundle args = new Bundle(fragment.getArguments());
                args.putString("KEY_JSON", fragment.actionable.settings.toString());
                ((SettingsStateListener)fragment.getTargetFragment()).saveState(args);
                fragment.getParentFragmentManager().popBackStack();
                break;
            }
            default:
                fragment.getParentFragmentManager().popBackStack();
                break;
        }
    }
}

/*
 * Settings screen that inflates its layout, finds the about-blank container in it, and fills it
 * with the shared manager's site grid in edit mode so sites can be rearranged and edited there.
 * The title uses the same string resource as the add button in the browsing view.
 */
package app.dalvatra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldetra.sleipnir.aboutblank.LinearLayoutForAboutBlank;
import com.seldetra.sleipnir.settings.SettingsActivity;

public class DalvaTraSettingsFragment extends SettingsActivity.BaseSettingsFragment
{
	@Override
	public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, Bundle savedInstanceState) {
		final View root = layoutInflater.inflate(2131493108, container, false);
		final View blankView = root.findViewById(2131296434);
		final LinearLayoutForAboutBlank blank = (LinearLayoutForAboutBlank)blankView;
		final DalvaTraManager dalvaTra = DalvaTraHolder.dalvaTra;
		dalvaTra.showEditableTiles(blank);
		return root;
	}
	@Override
	public final int getTitleResId() {
		return 2131820836;
	}
}

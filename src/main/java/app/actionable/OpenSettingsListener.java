package app.actionable;

import android.os.Bundle;
import android.view.View;

import app.feed.ResultCallback;

import com.seldetra.sleipnir.settings.SettingsActivity;

public final class OpenSettingsListener implements View.OnClickListener {

	public final ResultCallback owner;

	public OpenSettingsListener(ResultCallback setupButtonList) {
		owner = setupButtonList;
	}

	/**
	 * Opens a PanelFragment for a new entry. owner.target must be a CustomButtonListFragment inside
	 * a SettingsActivity, or the casts fail.
	 */
	@Override
	public final void onClick(View v) {
		Bundle args = new Bundle();
		args.putSerializable("KEY_INHERITOR", new ActionableFactory(1));
		PanelFragment fragment = new PanelFragment();
		fragment.setArguments(args);
		ResultCallback owner = this.owner;
		fragment.setTargetFragment((CustomButtonListFragment) owner.target, 0);
		((SettingsActivity) ((CustomButtonListFragment) owner.target).getActivity()).showFragment(fragment);
	}

}

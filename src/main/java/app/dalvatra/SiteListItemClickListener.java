/*
 * Item-click listener with two modes set by the constructor used. Mode 0 fills the edit dialog's
 * name and url fields from the tab tapped in SuggestedSiteAdapter. Mode 1 forwards the tapped
 * position to an AlertParams item listener on behalf of a dialog.
 */
package app.dalvatra;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.seldetra.sleipnir.tab.Tab;

import app.dialog.AlertParams;

public final class SiteListItemClickListener implements AdapterView.OnItemClickListener
{
	public final Object primary, secondary;
	public final int mode;
	
	public SiteListItemClickListener(final EditText nameEditText, final EditText urlEditText) {
		this.mode = 0;
		this.primary = nameEditText;
		this.secondary = urlEditText;
	}
	
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		switch (mode) {
			case 0: {
				final SuggestedSiteAdapter adapter = (SuggestedSiteAdapter)parent.getAdapter();
				// Positions index the adapter's tab snapshot. The name field receives tab.getUrl()
				// and the url field receives model.url.
				final Tab tab = (Tab)adapter.sites.get(position);
				final String tabText = tab.getUrl();
				final EditText nameEditText = (EditText)primary;
				nameEditText.setText((CharSequence)tabText);
				final String url = tab.model.url;
				final EditText urlEditText = (EditText)secondary;
				urlEditText.setText((CharSequence)url);
				break;
			}
			
			default: {
				final AlertParams _param = (AlertParams)secondary;
				final DialogInterface.OnClickListener _l = _param.itemListener;
				final DialogInterface _dialogHost = (DialogInterface)primary;
				_l.onClick(_dialogHost, position);
				// The dialog is dismissed after the listener only when it is not a single-choice list.
				if (!_param.singleChoice) _dialogHost.dismiss();
			}
		}
	}

	/**
	 * Roles are reversed against mode 0: secondary holds the params and primary holds the dialog.
	 */
	public SiteListItemClickListener(final AlertParams params, final DialogInterface dialog) {
		this.mode = 1;
		this.secondary = params;
		this.primary = dialog;
	}
}

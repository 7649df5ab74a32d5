package app.dalvatra;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.seldetra.sleipnir.tab.Tab;

/**
 * Mode 0 fills the site editor from a suggested tab, and mode 1 forwards a list click to a dialog
 * listener. primary and secondary hold different types in each mode.
 */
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
				// The list's adapter must be a SuggestedSiteAdapter.
				final SuggestedSiteAdapter adapter = (SuggestedSiteAdapter)parent.getAdapter();
				final Tab tab = (Tab)adapter.sites.get(position);
				final String tabText = tab.getUrl();
				final EditText nameEditText = (EditText)primary;
				// The name field gets getUrl() and the url field gets model.url.
				nameEditText.setText((CharSequence)tabText);
				final String url = tab.model.url;
				final EditText urlEditText = (EditText)secondary;
				urlEditText.setText((CharSequence)url);
				break;
			}
			
			default: {
				final f.e_2 _param = (f.e_2)secondary;
				final DialogInterface.OnClickListener _l = _param.t;
				final f.g _dialogHost = (f.g)primary;
				_l.onClick(_dialogHost.b, position);
				// The dialog is dismissed after the listener only when x is false.
				if (!_param.x) _dialogHost.b.dismiss();
			}
		}
	}

	public SiteListItemClickListener(final f.e_2 params, final f.g dialog) {
		this.mode = 1;
		this.secondary = params;
		this.primary = dialog;
	}
}

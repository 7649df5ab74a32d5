/*
 * Per-tile handler in the site editor, holding the tile's (entry, view) pair. release opens the
 * edit dialog for the entry, and setHighlighted swaps the tile background. onDrop exchanges
 * contents with the dragged entry, then re-pads, saves and runs onDone to redraw.
 */
package app.dalvatra;

import android.widget.LinearLayout;

import androidx.core.util.Pair;


import app.http.HttpRequest;
import app.json.Dict;
import app.http.ViewUtils2;

public final class SiteDragHandler extends HttpRequest
{
	public final DalvaTraManager dalvaTra;
	public final Pair entry;
	public final Runnable onDone;
	
	public SiteDragHandler(final DalvaTraManager dalvaTra, final Pair entry, final BlankRefreshTask onDone) {
		this.dalvaTra = dalvaTra;
		this.entry = entry;
		this.onDone = onDone;
	}
	
	@Override
	public final void release() {
		DalvaTraManager.showEditDialog(this.dalvaTra, (Dict)this.entry.first, this.onDone);
	}
	
	@Override
	public final void setHighlighted(final boolean highlighted) {
		final int back = (highlighted ? 2131099803 : 2131230870);
		final LinearLayout container = (LinearLayout)this.entry.second;
		container.setBackgroundResource(back);
	}
	
	// Swaps name and url between the dropped entry and this one
	@Override
	public final void onDrop(final Object data) {
		final Object oldEntry = this.entry.first;
		final String oldName = ViewUtils2.getString((Dict)oldEntry, "name", "");
		final String oldUrl = ViewUtils2.getString((Dict)oldEntry, "url", "");
		final String newName = ViewUtils2.getString((Dict)data, "name", "");
		final String newUrl = ViewUtils2.getString((Dict)data, "url", "");
		((Dict)oldEntry).putString("name", newName);
		((Dict)oldEntry).putString("url", newUrl);
		((Dict)data).putString("name", oldName);
		((Dict)data).putString("url", oldUrl);
		final DalvaTraManager manager = this.dalvaTra;
		// Needed when a site moves into the spare row: with 3 columns, A, B, C and three empties,
		// dropping A on slot 4 gives empty, B, C, empty, A, empty. The trailing empty is trimmed,
		// and a new spare row brings the list to 9.
		manager.padRows();
		this.dalvaTra.save();
		this.onDone.run();
	}

	
	
	
}

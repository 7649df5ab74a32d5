/*
 * Runnable that rebuilds a tile container through the manager: mode 0 redraws the browsing tiles
 * with showTiles, any other mode the editable tiles. Tile handlers run it after the site list
 * changes.
 */
package app.dalvatra;

import com.seldetra.sleipnir.aboutblank.LinearLayoutForAboutBlank;

public final class BlankRefreshTask implements Runnable
{
	public final int mode;
	public final LinearLayoutForAboutBlank blank;
	public final DalvaTraManager owner;
	
	public BlankRefreshTask(final DalvaTraManager owner, final LinearLayoutForAboutBlank blank, final int mode) {
		this.mode = mode;
		this.owner = owner;
		this.blank = blank;
	}
	
	@Override
	public final void run() {
		switch (this.mode) {
			case 0: {
				this.owner.showTiles(blank);
				break;
			}
			
			default: {
				this.owner.showEditableTiles(blank);
			}
		}
	}
}

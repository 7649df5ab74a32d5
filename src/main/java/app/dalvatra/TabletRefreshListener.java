package app.dalvatra;

import app.speeddial.TabletChangeListener;

/**
 * Set by DalvaTraManager.buildTiles on the blank page: on a layout switch the site list is padded
 * for the new column count before the tiles are rebuilt by refresh.
 */
public final class TabletRefreshListener implements TabletChangeListener {
    public final DalvaTraManager manager;
    public final Runnable refresh;

    public TabletRefreshListener(DalvaTraManager manager, Runnable refresh) {
        this.manager = manager;
        this.refresh = refresh;
    }

    @Override
    public final void onTabletChanged() {
        manager.padRows();
        refresh.run();
    }
}

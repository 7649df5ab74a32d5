/*
 * Runnable that does one of three jobs on a TabManager, picked by mode. Mode 0 reads the saved
 * state file and hands each group the GROUPS entry at its own position. It then makes the group at
 * ACTIVE_GROUP_INDEX active and restores its selection. Mode 1 saves state using the
 * keep-tabs-open setting, and any other mode reads the popup height setting into the manager.
 */
package com.seldetra.sleipnir.tab;

import java.util.Iterator;

import app.http.ViewUtils2;
import app.media.Constants;
import app.json.Dict;
import app.json.DictArray;

public final class TabTask implements Runnable {

    public final int mode;

    public final TabManager manager;

    public TabTask(TabManager manager, int mode) {

        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {

        switch (this.mode) {

            case 0:

                Dict tabData = ViewUtils2.readJson(TabManager.getStateFile());
                TabManager tabManager = this.manager;

                DictArray groupList = ViewUtils2.getArray("GROUPS", tabData);

                Iterator groups = tabManager.groups.iterator();
                int i = 0;

                // This loop leaves only through the return below, so case 0 never falls into case
                // 1.
                while (true) {

                    if (!groups.hasNext()) {

                        int activeIndex = ViewUtils2.getInt(tabData, "ACTIVE_GROUP_INDEX", 0);
                        // Defaults to 0 and indexes the group list directly.
                        tabManager.activeGroup = (TabGroup) tabManager.groups.get(activeIndex);
                        tabManager.activeGroup.restoreSelection();

                        return;
                    }

                    TabGroup group = (TabGroup) groups.next();
                    Dict groupData = ViewUtils2.getDictAt(groupList, i);
                    group.loadState(groupData);

                    ++i;
                }

            case 1:

                boolean value = Constants.defaultInstance.keepTabsOpen.getValue();
                tabManager = this.manager;
                tabManager.saveState(value);

                return;

            default:

                String setting = Constants.defaultInstance.popupHeightSetting.getValue();

                // A value that does not parse as an integer leaves popupHeight as it was.
                try {

                    this.manager.popupHeight = Integer.parseInt(setting);
                } catch (Exception e) {
                    // Nothing to do here..
                }
        }
    }
}

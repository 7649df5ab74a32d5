/*
 * Copies a changed layout-algorithm preference into the WebView settings of every open tab,
 * walking each tab group and each tab in it. The Boolean new value goes through
 * Tab.getLayoutAlgorithm first, and tabs whose view is null are skipped.
 */
package com.seldetra.sleipnir.settings;

import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.preference.Preference;

/**
 * レイアウトアルゴリズムに変更があったら各タブに適用します。
 */
public final class ApplyLayoutAlgorithmListener implements Preference.OnPreferenceChangeListener {

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ArrayList tabGroups = TabManager.instance.groups;
        if (tabGroups != null) {
            for (TabGroup tabGroup : (ArrayList<TabGroup>) tabGroups) {
                Iterator iterator = tabGroup.tabs.iterator();
                while (iterator.hasNext()) {
                    WebViewFrame tabView = ((Tab) iterator.next()).model.view;
                    if (tabView != null) {
                        tabView.webView.getSettings().setLayoutAlgorithm(
                                Tab.getLayoutAlgorithm((Boolean) newValue)
                        );
                    }
                }
            }
        }
        // Returning true lets the preference store the new value, and true is returned even when
        // there are no tab groups.
        return true;
    }

}

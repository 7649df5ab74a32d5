/*
 * Applies one setting value that arrives as a callback result, with kind choosing the setting.
 * Kinds 0 to 4 store a Boolean in one of five persisted backup flags: autofill, extensions, tabs,
 * bookmarks and settings. Kind 5 redraws one panel's icon. Any other kind applies a zoom density
 * name to the web view of every tab in every group that TabManager holds.
 */
package app.appcache;

import android.webkit.WebSettings;

import app.actionable.PanelActionable;
import app.media.Constants;
import androidx.core.util.Pair;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;

import java.util.ArrayList;
import java.util.Iterator;

public final class SettingApplier extends app.http.ResultCallback {
    /**
     * Fixed at construction and never changed; any value above 5 falls through to the zoom branch.
     */
    public final int kind;

    public SettingApplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(java.lang.Object value) {
        switch (this.kind) {
            case 0: {
                Boolean on = (Boolean) value;
                Constants.defaultInstance.backupAutofill.setValue(on);
                break;
            }
            case 1: {
                Boolean on = (Boolean) value;
                Constants.defaultInstance.backupExtensions.setValue(on);
                break;
            }
            case 2: {
                Boolean on = (Boolean) value;
                Constants.defaultInstance.backupTabs.setValue(on);
                break;
            }
            case 3: {
                Boolean on = (Boolean) value;
                Constants.defaultInstance.backupBookmarks.setValue(on);
                break;
            }
            case 4: {
                Boolean on = (Boolean) value;
                Constants.defaultInstance.backupSettings.setValue(on);
                break;
            }
            case 5: {
                PanelActionable panel = (PanelActionable) value;
                // A panel without a view holder has no icon view yet, so nothing is redrawn.
                if (panel.viewHolder != null) {
                    Pair holder = panel.viewHolder;
                    FilteredImageView thumb = (FilteredImageView) holder.second;
                    panel.type.updateIcon(panel.settings, false, thumb);
                }
                break;
            }
            default: {
                // Must name a WebSettings.ZoomDensity constant; any other string makes valueOf
                // throw IllegalArgumentException, and null throws NullPointerException.
                String zoom = (String) value;
                TabManager tabs = TabManager.instance;
                ArrayList<TabGroup> groups = tabs.groups;
                // A null group list updates nothing, and tabs without a view frame are skipped, so
                // only tabs that already have a web view get the new zoom.
                if (groups != null) {
                    for (TabGroup group : groups) {
                        Iterator<Tab> it = group.tabs.iterator();
                        while (it.hasNext()) {
                            Tab tab = it.next();
                            WebViewFrame tabView = tab.model.view;
                            if (tabView != null) {
                                tabView.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.valueOf(zoom));
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}

package app.util;

import android.webkit.WebSettings;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;

import java.util.ArrayList;

import app.feed.DbTask;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.http.ResultCallback;

/**
 * Change listeners of preference pages. Kind 18 (topics count) drops the fetched topics so they
 * are fetched again with the new count; kind 19 applies "load with overview" to the WebView of
 * every open tab; kind 22 shows the chosen entry of a list as its summary and hands the new value
 * to the callback.
 */
public final class IndexedChangeListener implements Preference.OnPreferenceChangeListener {
    public final int kind;
    public final ListPreference list;
    public final ResultCallback callback;

    public IndexedChangeListener(int kind) {
        this(null, null, kind, false);
    }

    public IndexedChangeListener(ListPreference list, ResultCallback callback, int kind, boolean unused) {
        this.list = list;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (kind) {
            case 18: {
                FeedManager manager = FeedManagerHolder.instance;
                manager.netQueue.execute(new DbTask(manager, 3));
                return true;
            }
            case 19: {
                ArrayList<TabGroup> groups = TabManager.instance.groups;
                if (groups != null) {
                    for (TabGroup group : groups) {
                        for (Tab tab : group.tabs) {
                            WebViewFrame tabView = tab.model.view;
                            if (tabView != null) {
                                WebSettings settings = tabView.webView.getSettings();
                                settings.setLoadWithOverviewMode((Boolean) newValue);
                            }
                        }
                    }
                }
                return true;
            }
            default: {
                int index = list.findIndexOfValue((String) newValue);
                list.setSummary(index < 0 ? null : list.getEntries()[index]);
                callback.onResult(newValue);
                return true;
            }
        }
    }
}

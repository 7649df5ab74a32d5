/*
 * List adapter for the edit dialog's suggestions. It holds a snapshot, taken at construction, of
 * the active group's tabs that are not blank and have a non-empty model url. Each row shows the
 * model url as title, the getUrl() text below it, and a favicon that loads asynchronously over a
 * placeholder.
 */
package app.dalvatra;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import app.adblock.MultiKindHolder;
import app.favicon.DatabaseHolder;
import app.favicon.HistoryDatabase;
import app.favicon.ResultCallback;
import app.media.AppController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class SuggestedSiteAdapter extends BaseAdapter
{
	public final ArrayList sites;
	
	public SuggestedSiteAdapter() {
		this.sites = new ArrayList();
		final TabManager tabmgr = TabManager.instance;
		final LinkedList tabList = tabmgr.activeGroup.tabs;
		final Iterator iter = tabList.iterator();
		Object tab;
		while (iter.hasNext()) {
			tab = iter.next();
			final Tab _tab = (Tab)tab;
			// The snapshot is never refreshed, so tabs opened or closed later don't show up until
			// a new adapter is built.
			if (!_tab.isBlank()) {
				final String url = _tab.model.url;
				if (url.length() > 0) {
					sites.add(_tab);
				}
			}
		}
	}
	
	@Override
	public final int getCount() {
		return this.sites.size();
	}
	@Override
	public final Object getItem(final int position) {
		return (((Tab)sites.get(position)));
	}
	@Override
	public final long getItemId(final int position) {
		// All items report id 0, so ids can't tell rows apart.
		return 0;
	}
	
	@Override
	public final View getView(final int position, final View convertView_, final ViewGroup parent) {
		View convertView = convertView_;
		if (convertView_ == null) {
			final AppController appui = DalvaTraManager.ui;
			convertView = appui.inflateViewWithParent(2131493107, parent);
		}
		final Object obj = sites.get(position);
		final Tab _tab = (Tab)obj;
		final View faviconView = convertView.findViewById(2131296533);
		final FilteredImageView adapterIconView = (FilteredImageView)faviconView;
		final String url = _tab.model.url;
		final View titleView = convertView.findViewById(2131296581);
		final TextView gTitleView = (TextView)titleView;
		gTitleView.setText((CharSequence)url);
		final HistoryDatabase favicondb = DatabaseHolder.database;
		final MultiKindHolder fetch = favicondb.getFavicon(url);
		// The placeholder is set before the fetch is attached, so a recycled row doesn't keep the
		// previous tab's favicon while the new one loads.
		adapterIconView.setDefaultColorFilter(0);
		adapterIconView.setImageResource(2131230993);
		final ResultCallback callback = new ResultCallback(gTitleView, url, adapterIconView);
		fetch.setWaiter(callback);
		final View urlView = convertView.findViewById(2131296912);
		final TextView urlTv = (TextView)urlView;
		final String url2 = _tab.getUrl();
		urlTv.setText((CharSequence)url2);
		return convertView;
	}
}

/*
 * Long-click listener with three modes, whose argument's type follows the mode. Mode 0 opens a
 * site tile's url in a new tab, mode 1 submits a search activity's input, and any other mode
 * starts dragging a tile in the site editor. Every path returns true, consuming the long press so
 * no click follows it.
 */
package app.dalvatra;

import android.content.ClipData;
import android.os.Build;
import android.view.View;

import app.browser.overlay.TabActionTask;
import app.http.HttpRequest;
import app.http.ViewUtils2;
import app.media.AppSettings;
import app.media.Constants;

import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.websearch.WebSearchActivity;

import androidx.core.view.ViewCompat;

public final class SiteLongClickHandler implements View.OnLongClickListener
{
	public final Object arg;
	public final int mode;
	
	public SiteLongClickHandler(final int mode, final Object arg) {
		this.mode = mode;
		this.arg = arg;
	}
	
	@Override
	public final boolean onLongClick(final View view) {
		switch (this.mode) {
			case 0: {
				final String url = (String)this.arg;
				final TabManager tabmgr = TabManager.instance;
				final Tab tab = tabmgr.openNewTab(url);
				final AppSettings appSettings = Constants.defaultInstance;
				if (appSettings.switchToNewTab.getValue()) {
					// Only when the switch-to-new-tab setting is on; the task is posted with a 10
					// ms delay instead of running inside this callback.
					final TabActionTask task = new TabActionTask(tab, 6);
					ViewUtils2.postDelayed(task, 10L);
				}
				break;
			}
			
			case 1: {
				final WebSearchActivity activity = (WebSearchActivity)this.arg;
				// While suggestions are showing, the query goes back through DO_NOTHING_CALLBACK as a
				// url instead of being searched.
				if (activity.showSuggestions) {
					final String text = activity.searchInput.getText().toString();
					final String url2 = WebSearchActivity.toUrl(text);
					WebSearchActivity.DO_NOTHING_CALLBACK.onResult(url2);
					activity.minimizeWhenBack = false;
					break;
				}
				final String text2 = activity.searchInput.getText().toString();
				activity.search(text2);
				break;
			}
			
			default: {
				final ClipData clipdata = ClipData.newPlainText("", "");
				final View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(view);
				// The handler's connection, set in showEditableTiles to the tile's entry Dict,
				// travels as the drag's local state; the clip data itself is empty.
				final HttpRequest siteHttpRequest = (HttpRequest)this.arg;
				final Object localState = siteHttpRequest.connection;
				// From API 24 the drag starts through ViewCompat.startDragAndDrop; older versions use
				// startDrag.
				if (Build.VERSION.SDK_INT >= 24) {
					ViewCompat.startDragAndDrop(view, clipdata, dragShadow, localState, 0);
					break;
				}
				view.startDrag(clipdata, dragShadow, localState, 0);
				break;
			}
		}
		
		return true;
	}
}

/*
 * Runnable that applies one action to a single tab, reading the page's url, title, domain or web
 * view from tab.model.
 */
package app.browser.overlay;

import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;

import app.appcache.DialogActionListener;
import app.http.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;

/**
 * Per-tab action picked by kind: 0 loads the tab script, 1 shows page source, 2 asks for
 * confirmation, 3 opens elsewhere, 4 shares the page, and others switch to the tab.
 */
public final class TabActionTask implements Runnable {
	public final Tab tab;
	public final int kind;

	public TabActionTask(Tab tab, int kind) {
		this.kind = kind;
		this.tab = tab;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				String script = Tab.CONCAT_VISIBLE_TEXT_SCRIPT;
				WebViewFrame view = tab.model.view;
				// The script is loaded only if the tab has a live web view; otherwise nothing
				// happens.
				if (view != null) {
					view.webView.loadUrl(script);
				}
				break;
			case 1:
				String url = tab.model.url;
				// Opens the tab's address with a view-source: prefix in a new tab and selects it.
				// For example, page x becomes view-source:x.
				TabManager.instance.openNewTab("view-source:" + url).select();
				break;
			case 2:
				// The message string is formatted with the tab's domain. OK runs
				// DialogActionListener 14 with this task; Cancel only closes the dialog.
				String msg = String.format(AppUtils.appContext.getString(2131820771), tab.model.domain);
				AlertDialogBuilder builder = new AlertDialogBuilder(FeedPanel.appHolder.currentActivity());
				builder.setTitle(2131820772);
				((AlertParams) builder.params).message = msg;
				builder.setPositiveButton(android.R.string.ok, new DialogActionListener(14, this));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
				break;
			case 3:
				// Blank tabs are skipped here and for sharing.
				if (!tab.isBlank()) {
					Tab.openExternally(tab.model.url);
				}
				break;
			case 4:
				if (!tab.isBlank()) {
					// Shares the url and title through Tab.DEFAULT_CHROME_STYLE.
					Tab.DEFAULT_CHROME_STYLE.shareText(tab.model.url, tab.model.title);
				}
				break;
			default:
				tab.select();
				break;
		}
	}
}

package com.seldetra.sleipnir.tab;

public final class LoadUrlRunnable implements Runnable {
	public final int kind;
	public final TabWebViewClient host;
	public final String url;
	public LoadUrlRunnable(TabWebViewClient host, String url, int kind) {
		this.kind = kind;
		this.host = host;
		this.url = url;
	}
	/**
	 * Kind 0 opens a child tab and reports the switch. Any other kind opens the child tab and
	 * calls select() on it at once.
	 */
	@Override public void run() {
		switch(kind) {
			case 0:
				((Tab)host.tab.context.owner).openChildTab(url);
				WebTab.onTabSwitched(host.tab);
				break;
			default:
				((Tab)host.tab.context.owner).openChildTab(url).select();
				break;
		}
	}
}

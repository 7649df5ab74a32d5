/*
 * Builds one tab's row on the group screen and inserts it into the given layout at the given
 * position. It creates a TabView colored by the tab's group and attaches a TabDragListener for
 * touch. It then sets the badge, divider, loading state, optional snapshot and title.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.AppController;

public final class GroupTabView {
	public static final AppController settings = AppController.INSTANCE;
	public boolean locked;
	public final Tab tabModel;
	public final LinearLayout container;
	public final TabView viewHolder;
	public GroupTabView(Tab tab, boolean loading, boolean current, Bitmap layer, LinearLayout layout, int position) {
		container = layout;
		tabModel = tab;
		viewHolder = new TabView(((TabGroup)tab.tabHost.owner).getColor());
		viewHolder.root.setOnTouchListener(new TabDragListener(this));
		viewHolder.setBadge(loading, current);
		boolean end = tab.model.isUnloaded();
		viewHolder.setDivider(end);
		// The current argument only feeds setBadge; setLoading uses the tab's own isCurrent()
		// instead.
		current = tab.isCurrent();
		viewHolder.setLoading(((TabGroup)tab.tabHost.owner).getColor(), current);
		if(layer != null) {
			ImageView closeView = viewHolder.closeView;
			if(closeView != null) {
				closeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				closeView.setImageBitmap(layer);
			}
		}
		String title = tab.getTitle();
		TextView titleView = viewHolder.titleView;
		if(titleView != null) {
			titleView.setText(title);
		}
		container.addView(viewHolder.root, position);
	}
}

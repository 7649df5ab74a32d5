/*
 * Binds the fragment's button list to list rows and draws drop hints during a drag. The tab bar
 * entry hides its icon and checkbox and becomes focusable. The touch listener attached in getView
 * sets pressedPosition and lastPosition, and updateRow reads them to choose row backgrounds.
 */
package app.actionable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.feed.TextColorCallback;
import app.http.BackgroundUtils;
import app.http.ViewUtils2;
import app.media.SimpleFragment;
import app.menu.ContextMenuListener;

import com.seldetra.sleipnir.FilteredImageView;

public final class CustomButtonAdapter extends BaseAdapter {

	public final CustomButtonListFragment fragment;
	/**
	 * -99 means no drag, and while both fields are equal every row falls through to the cleared
	 * background.
	 */
	public int pressedPosition = -99;
	public int lastPosition = -99;

	public CustomButtonAdapter(CustomButtonListFragment f) {
		fragment = f;
	}

	public final void updateRow(View view, final int i) {
		FrameLayout itemIcon = (FrameLayout) view.findViewById(2131296589);
		TextView itemTitle = (TextView) view.findViewById(2131296696);
		CheckBox itemCheck = (CheckBox) view.findViewById(2131296401);
		final PanelActionable config = (PanelActionable) fragment.buttons.get(i);
		ContextMenuListener listener = new ContextMenuListener(16, this);
		itemIcon.setVisibility(config.isTabBar() ? View.INVISIBLE : View.VISIBLE);
		config.type.loadTitle(config.settings, false).setWaiter(new TextColorCallback(itemTitle, 1));
		itemCheck.setVisibility(config.isTabBar() ? View.GONE : View.VISIBLE);
		view.setFocusable(config.isTabBar());
		FilteredImageView icon = (FilteredImageView) config.type.createIcon(config.settings, itemIcon, -2, -2).view;
		icon.setDefaultColorFilterFromAttr(0);
		icon.setAlpha(0.54f);
		if (!config.isTabBar()) {
			// The old listener is removed first so that setChecked on a recycled row does not fire
			// it for this row's setting.
			itemCheck.setOnCheckedChangeListener(null);
			itemCheck.setChecked(ViewUtils2.getBoolean(config.settings, "CB_ENABLED", true));
			itemCheck.setOnCheckedChangeListener(new CheckedChangeListener(config, listener));
		}
		// rows next to the dragged one get an edge highlight
		if (i !=  pressedPosition) {
			int id;
			// With pressedPosition 2 and lastPosition 5, row 5 gets 2131231128 and row 6 gets
			// 2131231127. With 5 and 2, row 2 gets 2131231127 and row 1 gets 2131231128. The
			// pressed row keeps its background.
			if (i ==  lastPosition) {
				id = i > pressedPosition ? 2131231128 : 2131231127;
			} else if (pressedPosition != lastPosition && i == lastPosition - 1 && i < pressedPosition) {
				view.setBackgroundResource(2131231128);
				return;
			} else if (lastPosition != pressedPosition && i == lastPosition + 1 && i > pressedPosition) {
				id = 2131231127;
			} else {
				BackgroundUtils.setBackground(view, null);
				return;
			}
			view.setBackgroundResource(id);
		}
	}

	@Override
	public final int getCount() {
		return fragment.buttons.size();
	}

	@Override
	public final Object getItem(int i) {
		return (PanelActionable) fragment.buttons.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// Ids are positions, so they shift when rows are reordered.
		return (long) i;
	}

	@Override
	public final View getView(int i, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A missing row is inflated and passed back through getView, so both cases share one
			// binding path.
			return getView(i, SimpleFragment.appState.inflateViewWithParent(2131492924, parent), parent);
		}
		updateRow(convertView, i);
		// A new listener is attached on every bind so that a recycled row carries its current
		// position.
		convertView.findViewById(2131296572).setOnTouchListener(new CellLongPressListener(this, i));
		return convertView;
	}
}

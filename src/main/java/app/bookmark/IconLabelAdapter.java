/*
 * Feeds label choices to a list or spinner. Each position indexes BookmarkLabel.NAME_RES, whose
 * string resource becomes the row text, and BookmarkLabel.applyIcon draws the icon for the same
 * position. getView and getDropDownView inflate different layouts but bind them the same way, and
 * both reuse convertView when one is passed.
 */
package app.bookmark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import app.http.AppUtils;

public final class IconLabelAdapter extends BaseAdapter {
	@Override
	public final int getCount() {
		int[] names = BookmarkLabel.NAME_RES;
		// The count is fixed at 20 rather than taken from NAME_RES, so NAME_RES needs at least 20
		// entries. Otherwise, getting or binding a higher position throws
		// ArrayIndexOutOfBoundsException.
		return 20;
	}
	
	@Override
	public final Object getItem(int position) {
		// Returns the resolved label text, not the resource id.
		return AppUtils.appContext.getString(BookmarkLabel.NAME_RES[position]);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = BookmarkItem.inflater.inflateViewWithParent(R.layout.bookmark_label_row, parent);
		}
		TextView labelText = (TextView)view.findViewById(R.id.text_label_name);
		int[] names = BookmarkLabel.NAME_RES;
		int nameResId = names[position];
		String labelName = AppUtils.appContext.getString(nameResId);
		labelText.setText(labelName);
		FilteredImageView icon = (FilteredImageView)view.findViewById(R.id.image_label_icon);
		// Set on every bind so a recycled row always shows its icon.
		icon.setVisibility(View.VISIBLE);
		// The icon is picked by the same position index that chose the name above.
		BookmarkLabel.applyIcon(icon, position);
		return view;
	}
	
	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The dropdown layout must also contain text_label_name and image_label_icon, since
			// the same ids are looked up below.
			view = BookmarkItem.inflater.inflateViewWithParent(R.layout.icon_spinner_dropdown_item, parent);
		}
		TextView labelText = (TextView)view.findViewById(R.id.text_label_name);
		int[] names = BookmarkLabel.NAME_RES;
		int nameResId = names[position];
		String labelName = AppUtils.appContext.getString(nameResId);
		labelText.setText(labelName);
		FilteredImageView icon = (FilteredImageView)view.findViewById(R.id.image_label_icon);
		icon.setVisibility(View.VISIBLE);
		BookmarkLabel.applyIcon(icon, position);
		return view;
	}
}

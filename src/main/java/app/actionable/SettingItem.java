/*
 * Supplies one settings control chosen by type: 0 a bookmark folder spinner, 1 a thumbnail
 * spinner, and anything else a panel with two layout-mode spinners. createView builds the control
 * into widget and its helper into state. saveSettings reads both back into a dict, so it must
 * follow createView on the same instance.
 */
package app.actionable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkSpinnerAdapter;
import app.bookmark.BookmarkStore;
import app.bookmark.BookmarkDatabase;
import app.bookmark.FolderItem;
import app.bookmark.QueryTask;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictString;
import app.text.TextViewHelper;

import com.seldetra.common.MaterialSpinner;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public final class SettingItem implements PanelItem {

	/**
	 * A Spinner for types 0 and 1, and the first layout spinner otherwise.
	 */
	public ViewGroup widget;
	/**
	 * Holds the folder adapter for type 0, the thumbnail adapter for type 1, and the second layout
	 * spinner for other types.
	 */
	public Object state;
	public final int type;

	public SettingItem(int type) {
		this.type = type;
	}

	public static void setupSpinner(MaterialSpinner spinner, List<Integer> labelIds, List<Integer> modeIds, int value) {
		int size = labelIds.size();
		String[] labels = new String[size];
		for (int i = 0; i < labelIds.size(); i++) {
			labels[i] = AppUtils.appContext.getString(labelIds.get(i));
		}
		// clamp the selected mode's index to both lists
		int index = Math.min(Math.max(0, modeIds.indexOf(value)), modeIds.size() - 1);
		int selection = Math.min(Math.max(0, index), size - 1);
		spinner.autoCompleteTextView.setSimpleItems(labels);
		spinner.setSelection(selection);
		TextViewHelper.setText(spinner.autoCompleteTextView, labels[selection]);
	}

	private void reserved1() {
	}

	private void reserved2() {
	}

	private void reserved3() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final View createView(Dict config, final ActionableFragment owner) {
		switch (type) {
		case 0: {
			widget = new Spinner(ActionableType.DEFAULT_TYPE.currentActivity());
			BookmarkDatabase store = BookmarkStore.DATABASE;
			// The spinner offers one folder: the value the query task returns.
			FolderItem[] folders = {(FolderItem) store.dbExecutor.submit(new QueryTask(store, 6)).takeValue()};
			String key = ActionableType.KEY_FOLDER_GUID;
			Long folderId = null;
			String guid = ViewUtils2.getString(config, key, null);
			if (guid != null) {
				BookmarkItem item = store.findByGuid(guid);
				if (item != null) {
					folderId = item.id;
				}
			}
			// A stored folder GUID that matches no bookmark falls back to that folder's id.
			Long selectedId = folderId == null ? folders[0].id : folderId;
			BookmarkSpinnerAdapter adapter = new BookmarkSpinnerAdapter(0);
			state = adapter;
			adapter.populateSpinner((Spinner) widget, selectedId, Arrays.asList(folders));
			return (Spinner) widget;
		}
		case 1: {
			widget = new Spinner(ActionableType.DEFAULT_TYPE.currentActivity());
			DictString value = ViewUtils2.getValue(ActionableType.KEY_THUMBNAIL_ID, config);
			long id;
			if (value != null) {
				try {
					Serializable raw = value.value;
					// A stored Number becomes the id through longValue; any other value, or none,
					// gives 0. A NumberFormatException falls back to truncating the double value.
					if (raw instanceof Number) {
						id = raw instanceof Number ? value.asNumber().longValue() : Long.parseLong(value.asString());
					} else {
						id = 0L;
					}
				} catch (NumberFormatException e) {
					id = (long) value.asDouble();
				}
			} else {
				id = 0L;
			}
			state = new ThumbnailSpinnerAdapter((Spinner) widget, id);
			return (Spinner) widget;
		}
		default: {
			View panel = (LinearLayout) PanelBase.DEFAULT_TYPE.inflateView(2131492923);
			MaterialSpinner starterSpinner = (MaterialSpinner) panel.findViewById(2131296712);
			// CB_LAYOUT_TB defaults to 1 and CB_LAYOUT_FS to 2 when the settings lack them.
			setupSpinner(starterSpinner, PanelActionable.labelIds, PanelActionable.modeIds, ViewUtils2.getInt(config, "CB_LAYOUT_TB", 1));
			widget = starterSpinner;
			MaterialSpinner altSpinner = (MaterialSpinner) panel.findViewById(2131296555);
			setupSpinner(altSpinner, PanelActionable.altLabelIds, PanelActionable.altModeIds, ViewUtils2.getInt(config, "CB_LAYOUT_FS", 2));
			state = altSpinner;
			return panel;
		}
		}
	}

	@Override
	public final void saveSettings(Dict config) {
		switch (type) {
		case 0: {
			String key = ActionableType.KEY_FOLDER_GUID;
			BookmarkSpinnerAdapter adapter = (BookmarkSpinnerAdapter) state;
			int position = ((Spinner) widget).getSelectedItemPosition();
			// The selected position indexes the adapter's items to find the folder GUID to store.
			config.putString(key, ((FolderItem) adapter.items.get(position)).guid);
			break;
		}
		case 1:
			config.putNumber(ActionableType.KEY_THUMBNAIL_ID, ((ThumbnailSpinnerAdapter) state).getItemId(((Spinner) widget).getSelectedItemPosition()));
			break;
		default:
			try {
				// Each spinner's selection indexes its own mode list. If the first lookup throws,
				// neither key is written; if the second does, only CB_LAYOUT_TB is.
				config.putNumber("CB_LAYOUT_TB", (Number) PanelActionable.modeIds.get(((MaterialSpinner) widget).getSelection()));
				config.putNumber("CB_LAYOUT_FS", (Number) PanelActionable.altModeIds.get(((MaterialSpinner) state).getSelection()));
			} catch (Exception e) {
			}
			break;
		}
	}
}

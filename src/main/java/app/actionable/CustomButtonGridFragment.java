/*
 * Edits a panel's grid of custom buttons stored under CELLS, X_NUM and Y_NUM. rebuildGrid turns
 * the settings into rows of cell views and a flat cells list; in edit mode it surrounds the stored
 * cells with a ring of empty ones. Every change goes through saveCells, which trims empty outer
 * rows and columns, writes the settings back, marks the fragment dirty and rebuilds. onPause then
 * hands the panel to the store's worker.
 */
package app.actionable;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.bookmark.DispatchClickListener;
import app.feed.CompoundButtonListener;
import app.handlers.BadResponseHandler;
import app.http.AppUtils;
import app.http.DragStateListener;
import app.http.HttpRequest;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.media.Constants;
import app.search.WebSearchCallback;
import app.tasks.SwitchStateTask;
import com.google.android.material.color.MaterialColors;

import com.seldetra.sleipnir.action.BoundedLinearLayout;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.ArrayList;

public class CustomButtonGridFragment extends SettingsActivity.BaseSettingsFragment implements SettingsStateListener {

	/**
	 * Cell size in pixels, fixed at class initialization, and used by rebuildGrid to cap the
	 * grid's size.
	 */
	public static final int cellWidth = AppUtils.dpToPx(80);
	public static final int cellHeight = AppUtils.dpToPx(96);
	public BoundedLinearLayout gridLayout;
	public Dict settings;
	public boolean leftHanded;
	public boolean editable;
	public boolean dirty = false;
	public final ArrayList cells = new ArrayList();	// list of CustomButtonCell

	public CustomButtonGridFragment() {
		super();
	}

	public static void saveCells(CustomButtonGridFragment owner) {
		// Widths are recomputed exactly as rebuildGrid does, so cells must have been built from
		// these settings with the same editable value. The stored counts are read before they are
		// overwritten.
		int optimalRow = ViewUtils2.getInt(owner.settings, "X_NUM", 0);
		int optimalCol = ViewUtils2.getInt(owner.settings, "Y_NUM", 0);
		if (owner.editable) {
			optimalRow += 2;
		} else {
			optimalRow = Math.max(optimalRow, 4);
		}
		if (owner.editable) {
			optimalCol += 2;
		} else {
			optimalCol = Math.max(optimalCol, 3);
		}
		ArrayList cells = owner.cells;
		// trim the empty columns and rows around the used cells
		int curLeft = 0;
		// Example in edit mode with X_NUM 2, Y_NUM 1 and both stored cells filled: width 4, height
		// 3. Filling the top-left border cell gives curLeft 0, curRight 3, curTop 0 and curBottom
		// 2, so the grid is saved as 3 by 2.
		leftScan:
		for (; curLeft < optimalRow; curLeft += 1) {
			for (int row = 0; row < optimalCol; row += 1) {
				if (((CustomButtonCell) cells.get(row * optimalRow + curLeft)).config.hasType()) {
					break leftScan;
				}
			}
		}
		// The right and bottom scans stop at the left and top bounds, so with no filled cell both
		// counts end at 0 and CELLS is empty.
		int curRight = optimalRow;
		rightScan:
		for (; curLeft < curRight; curRight -= 1) {
			for (int row = 0; row < optimalCol; row += 1) {
				if (((CustomButtonCell) cells.get(row * optimalRow + curRight - 1)).config.hasType()) {
					break rightScan;
				}
			}
		}
		int curTop = 0;
		topScan:
		for (; curTop < optimalCol; curTop += 1) {
			for (int col = curLeft; col < curRight; col += 1) {
				if (((CustomButtonCell) cells.get(curTop * optimalRow + col)).config.hasType()) {
					break topScan;
				}
			}
		}
		int curBottom = optimalCol;
		bottomScan:
		for (; curTop < curBottom; curBottom -= 1) {
			for (int col = curLeft; col < curRight; col += 1) {
				if (((CustomButtonCell) cells.get((curBottom - 1) * optimalRow + col)).config.hasType()) {
					break bottomScan;
				}
			}
		}
		DictArray array = new DictArray();
		for (int row = curTop; row < curBottom; row += 1) {
			for (int col = curLeft; col < curRight; col += 1) {
				Dict config = ((CustomButtonCell) cells.get(optimalRow * row + col)).config.settings;
				array.add(config);
			}
		}
		owner.settings.put("CELLS", array);
		owner.settings.putNumber("X_NUM", curRight - curLeft);
		owner.settings.putNumber("Y_NUM", curBottom - curTop);
		owner.dirty = true;
		// The rebuild replaces every cell object, so cells held from before it are no longer in
		// the list.
		owner.rebuildGrid();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Clearing dirty first means a later pause saves again only after a new change; the
		// edit-mode flag is also stored only here.
		if (dirty) {
			dirty = false;
			Constants.defaultInstance.panelEditing.setValue(editable);
			String guid = ViewUtils2.getString(settings, "_GUID", null);
			CustomButtonStore store = CustomButtonStoreHolder.store;
			Dict panel = settings;
			store.worker.submit(new SwitchStateTask(3, store, panel, guid)).setWaiter(new WebSearchCallback(2));
		}
	}

	@Override
	public final int getTitleResId() {
		return 2131820757;
	}

	public final void addCell(LinearLayout row, Dict config) {
		CustomButtonCell cell = new CustomButtonCell(this, config);
		cells.add(cell);
		ViewGroup btn;
		if (cell.config.hasType()) {
			btn = cell.config.buildLayout(2131230870);
		} else {
			FrameLayout frame = new FrameLayout(AppUtils.appContext);
			btn = frame;
			btn.setBackgroundResource(2131230870);
			frame.setForeground(AppUtils.tintDrawable(2131230914, 2131099701));
			frame.setForegroundGravity(Gravity.CENTER);
		}
		HttpRequest listener = new CustomButtonCellHandler(cell, btn);
		// connection carries the cell on the shared handler, which the click, long-click and drag
		// listeners below all receive.
		listener.connection = cell;
		btn.setOnClickListener(new DispatchClickListener(13, listener));
		btn.setOnLongClickListener(new BadResponseHandler(2, listener));
		btn.setOnDragListener(new DragStateListener(listener));
		// Zero width with weight 1 makes the cells in a row share its width equally, and a divider
		// follows each cell.
		row.addView(btn, new LinearLayout.LayoutParams(0, -1, 1.0f));
		addDivider(row, -1);
	}

	@Override
	public final void saveState(Bundle state) {
		Dict row = ViewUtils2.parseDict(state.getString("KEY_JSON"));
		// KEY_CHANGING_INDEX is the key that openEditor and changeCell set; when it is missing,
		// cell 0 is chosen.
		int index = state.getInt("KEY_CHANGING_INDEX", 0);
		CustomButtonCell cell = (CustomButtonCell) cells.get(index);
		ActionableType component = cell.config.type;
		if (component != null) {
			component.release();
		}
		cell.config = new CustomButtonData(row);
		saveCells(cell.grid);
	}

	public final void addDivider(LinearLayout container, int index) {
		// Orientation 0 is horizontal, and then the divider is a 1dp vertical line; otherwise it
		// is a 1dp horizontal one.
		boolean horizontal = container.getOrientation() == 0;
		View divider = new View(getActivity());
		divider.setBackgroundColor(MaterialColors.getColor(getActivity(), com.google.android.material.R.attr.colorOutlineVariant, AppUtils.getColor(2131099700)));
		container.addView(divider, index, horizontal ? new LinearLayout.LayoutParams(AppUtils.dpToPx(1), -1) : new LinearLayout.LayoutParams(-1, AppUtils.dpToPx(1)));
	}

	/**
	 * optimalRow here is the number of empty cells to add, and data rows pass 0. Each row goes in
	 * at index 0 with a divider above it, so later rows appear above earlier ones, while cells
	 * keeps creation order.
	 */
	public final LinearLayout addRow(int optimalRow) {
		LinearLayout row = new LinearLayout(AppUtils.appContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		gridLayout.addView(row, 0, new LinearLayout.LayoutParams(-1, 0, 1.0f));
		addDivider(gridLayout, 0);
		addDivider(row, -1);
		for (int col = 0; col < optimalRow; col += 1) {
			addCell(row, null);
		}
		return row;
	}

	public final void rebuildGrid() {
		DictArray array = ViewUtils2.getArray("CELLS", settings);
		int columns = ViewUtils2.getInt(settings, "X_NUM", 0);
		int rows = ViewUtils2.getInt(settings, "Y_NUM", 0);
		// edit mode adds an empty border around the stored cells
		int optimalRow;
		if (editable) {
			optimalRow = columns + 2;
		} else {
			optimalRow = Math.max(columns, 4);
		}
		int optimalCol;
		if (editable) {
			optimalCol = rows + 2;
		} else {
			optimalCol = Math.max(rows, 3);
		}
		cells.clear();
		gridLayout.removeAllViews();
		BoundedLinearLayout layout = gridLayout;
		// The caps allow one cell size per slot plus a 1dp divider on each side; 4 columns give 4
		// cell widths plus 5dp.
		layout.maxWidth = AppUtils.dpToPx(1) * (optimalRow + 1) + cellWidth * optimalRow;
		layout.maxHeight = AppUtils.dpToPx(1) * (optimalCol + 1) + cellHeight * optimalCol;
		addDivider(gridLayout, 0);
		if (editable) {
			addRow(optimalRow);
		}
		for (int row = 0; row < rows; row += 1) {
			LinearLayout dataLine = addRow(0);
			if (editable) {
				addCell(dataLine, null);
			} else if (!leftHanded) {
				for (int i = 0; i < 4 - columns; i += 1) {
					addCell(dataLine, null);
				}
			}
			for (int i = 0; i < columns; i += 1) {
				addCell(dataLine, ViewUtils2.getDictAt(array, row * columns + i));
			}
			if (editable) {
				addCell(dataLine, null);
			} else if (leftHanded) {
				for (int i = 0; i < 4 - columns; i += 1) {
					addCell(dataLine, null);
				}
			}
		}
		if (editable) {
			addRow(optimalRow);
		} else {
			// Outside edit mode, extra empty rows bring the total to 3; with 3 or more stored rows
			// none are added.
			for (int i = 0; i < 3 - rows; i += 1) {
				addRow(optimalRow);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		settings = ViewUtils2.parseDict(getArguments().getString("PANEL_JSON"));
		leftHanded = getArguments().getBoolean("LEFT", true);
		View view = inflater.inflate(2131493052, container, false);
		gridLayout = (BoundedLinearLayout) view.findViewById(2131296744);
		editable = Constants.defaultInstance.panelEditing.getValue();
		CompoundButton editPanel = (CheckBox) view.findViewById(2131296524);
		editPanel.setChecked(editable);
		editPanel.setOnCheckedChangeListener(new CompoundButtonListener(8, this));
		// gridLayout and editable must be set before rebuildGrid, which reads both.
		rebuildGrid();
		return view;
	}
}

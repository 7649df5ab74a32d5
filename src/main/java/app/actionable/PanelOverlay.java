package app.actionable;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.bookmark.ActionClickListener;
import app.bookmark.DispatchClickListener;
import app.browser.overlay.MultiLongClickHandler;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.main.listeners.OverlayHolder;

import com.seldetra.sleipnir.R;

/**
 * The PANEL action: its X_NUM by Y_NUM cells over the main screen, on the side of the button that
 * opened it. A cell runs its action (ActionClickListener 11), a long press its alternative action
 * (MultiLongClickHandler 6); a tap outside or the action closes the panel unless the cell keeps it
 * open; the corner button opens the grid editor.
 */
public final class PanelOverlay {
    private PanelOverlay() {
    }

    public static void show(Dict settings, OverlayHolder holder) {
        holder.removeOverlay();
        boolean left = ViewUtils2.getBoolean(settings, "CB_LEFT", true);
        int columns = ViewUtils2.getInt(settings, "X_NUM", 0);
        int rows = ViewUtils2.getInt(settings, "Y_NUM", 0);
        DictArray cells = ViewUtils2.getArray("CELLS", settings);

        FrameLayout root = new FrameLayout(holder.activity);
        root.setBackgroundColor(0x66000000);
        root.setOnClickListener(new DispatchClickListener(15, holder));
        LinearLayout grid = new LinearLayout(holder.activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setBackgroundResource(R.drawable.panel_background_primary);
        // CELLS is stored row by row from the bottom row up (CustomButtonGridFragment.addRow)
        for (int row = rows - 1; row >= 0; row--) {
            LinearLayout line = new LinearLayout(holder.activity);
            for (int col = 0; col < columns; col++) {
                CustomButtonData cell = new CustomButtonData(ViewUtils2.getDictAt(cells, row * columns + col));
                View view;
                if (cell.hasType()) {
                    view = cell.buildLayout(R.drawable.cell_background);
                    view.setOnClickListener(new ActionClickListener(cell, holder, 11, false));
                    view.setOnLongClickListener(new MultiLongClickHandler(cell, 6, new Runnable() {
                        @Override
                        public void run() {
                            holder.removeOverlay();
                        }
                    }));
                } else {
                    view = new View(holder.activity);
                }
                line.addView(view, new LinearLayout.LayoutParams(CustomButtonGridFragment.cellWidth, CustomButtonGridFragment.cellHeight));
            }
            grid.addView(line);
        }
        ImageView edit = new ImageView(holder.activity);
        edit.setImageResource(R.drawable.ic_action_settings);
        edit.setOnClickListener(new SettingsLaunchListener(settings, left, holder));
        grid.addView(edit, new LinearLayout.LayoutParams(AppUtils.dpToPx(40), AppUtils.dpToPx(40)));

        root.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | (left ? Gravity.LEFT : Gravity.RIGHT)));
        holder.activity.contentView().addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        holder.overlay = root;
    }
}

package app.bookmark;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import app.adblock.MultiKindHolder;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import app.gesture.MultiStore;
import app.json.Dict;
import app.json.DictArray;
import app.json.DictString;
import app.media.AppController;

/**
 * A bookmark label of type "label". Items are linked to it through the label_item table; sortKey
 * (the color column) is the index of its icon colour, 0 to 19.
 */
public class BookmarkLabel extends BookmarkItem {
    /** The names of the 20 label colours, in icon index order. */
    public static final int[] NAME_RES = {R.string.label_color_0, R.string.label_color_1,
            R.string.label_color_2, R.string.label_color_3, R.string.label_color_4, R.string.label_color_5,
            R.string.label_color_6, R.string.label_color_7, R.string.label_color_8, R.string.label_color_9,
            R.string.label_color_10, R.string.label_color_11, R.string.label_color_12,
            R.string.label_color_13, R.string.label_color_14, R.string.label_color_15,
            R.string.label_color_16, R.string.label_color_17, R.string.label_color_18,
            R.string.label_color_19};

    private static final int[] COLOR_RES = {R.color.label_color_0, R.color.label_color_1,
            R.color.label_color_2, R.color.label_color_3, R.color.label_color_4, R.color.label_color_5,
            R.color.label_color_6, R.color.label_color_7, R.color.label_color_8, R.color.label_color_9,
            R.color.label_color_10, R.color.label_color_11, R.color.label_color_12,
            R.color.label_color_13, R.color.label_color_14, R.color.label_color_15,
            R.color.label_color_16, R.color.label_color_17, R.color.label_color_18,
            R.color.label_color_19};

    public BookmarkLabel(Long id, String guid, String name, String url, String comment, Integer sortKey,
            Long addTime, Long lastUpdateTime, Boolean permanent, Long parentId, LinkedList children,
            String extraJson, Integer position, Long visitCount) {
        super(id, guid, name, url, comment, sortKey, addTime, lastUpdateTime, permanent, parentId, children,
                extraJson, position, visitCount);
    }

    /** Shows the label icon in the colour of the given index; an index out of range shows colour 0. */
    public static void applyIcon(FilteredImageView icon, int index) {
        icon.setImageResource(R.drawable.ic_label);
        icon.setDefaultColorFilter(COLOR_RES[index >= 0 && index < COLOR_RES.length ? index : 0]);
        icon.setAlpha(1.0F);
    }

    @Override
    public String getTypeName() {
        return "label";
    }

    @Override
    public void bindIcon(FilteredImageView icon, LruCache iconCache) {
        applyIcon(icon, sortKey == null ? 0 : sortKey);
    }

    @Override
    public boolean writeFields(Dict vals) {
        vals.putNumber("color", sortKey == null ? 0 : sortKey);
        return true;
    }

    @Override
    public final boolean writeXml(DictArray arr) {
        // Labels sit in the tree as their guid alone, like items.
        arr.add(new DictString(guid));
        return true;
    }

    @Override
    public final void onDeleted() {
        delete();
    }

    /** The items carrying this label: a future of an ArrayList of ListItem. */
    public MultiKindHolder loadEntries() {
        final BookmarkDatabase db = BookmarkStore.DATABASE;
        final Long labelId = id;
        return db.dbExecutor.submit(new Callable() {
            @Override
            public Object call() {
                if (labelId == null) return new ArrayList();
                MultiStore ms = new MultiStore(db.database.query("elements", BookmarkDatabase.ELEMENT_COLUMNS,
                        "type=? AND _id IN (SELECT item FROM label_item WHERE label=?)",
                        new String[] {"item", labelId.toString()}, null, null, null));
                ArrayList items = db.readAll(ms);
                ms.closeCursor();
                return BookmarkDatabase.castItems(items);
            }
        });
    }

    /** The guids of the items carrying this label. */
    public final HashSet<String> getItemIds() {
        HashSet<String> guids = new HashSet<>();
        for (Object item : (ArrayList) loadEntries().takeValue()) {
            guids.add(((BookmarkItem) item).guid);
        }
        return guids;
    }

    /** Adds a chip with this label's icon and name to the layout. */
    public final void addLabelView(LinearLayout layout) {
        View chip = BookmarkItem.inflater.inflateViewWithParent(R.layout.bookmark_label_chip, layout);
        ((TextView) chip.findViewById(R.id.text_label_name)).setText(getTitle());
        bindIcon((FilteredImageView) chip.findViewById(R.id.image_label_icon), null);
        layout.addView(chip);
    }

    /** The edit dialog: name, icon colour and group; onUpdated runs after a save or a delete. */
    public final void showEditDialog(Runnable onUpdated) {
        final AppController context = inflater;
        final View layout = context.inflateView(R.layout.bookmark_label_edit);
        final EditText nameView = (EditText) layout.findViewById(R.id.label_edit_name);
        nameView.setText(name);
        final Spinner iconSpinner = (Spinner) layout.findViewById(R.id.label_edit_icon);
        iconSpinner.setAdapter(new IconLabelAdapter());
        iconSpinner.setSelection(sortKey == null ? 0 : sortKey);
        final Spinner groupSpinner = (Spinner) layout.findViewById(R.id.label_edit_group);
        final MultiTypeAdapter groups = new MultiTypeAdapter(0);
        groupSpinner.setAdapter(groups);
        for (int i = 0; i < groups.items.size(); i++) {
            // A new label goes to the root group, the first entry.
            if (((GroupItem) groups.items.get(i)).id.equals(parentId)) groupSpinner.setSelection(i);
        }

        AlertDialogBuilder dlg = new AlertDialogBuilder(context.currentActivity());
        dlg.setTitle(this.id == null ? R.string.bookmark_new_label : R.string.bookmark_edit_label);
        ((AlertParams) dlg.params).view = layout;
        dlg.setPositiveButton(android.R.string.ok,
                new ItemEditListener(this, nameView, iconSpinner, groups, groupSpinner, onUpdated));
        dlg.setNegativeButton(android.R.string.cancel, null);
        if (this.id != null) {
            dlg.setNeutralButton(2131820765, new DialogClickAction(this, 2, onUpdated));
        }
        dlg.show();
    }
}

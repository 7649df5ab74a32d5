/*
 * Adapts a flat list of ScriptHeader and ScriptItem entries to a ListView. The list ends with one
 * extra position whose item is null. Two view types keep header-style rows and script rows from
 * being recycled into each other.
 */
package userscript;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import app.feed.CompoundButtonListener;
import app.feed.ResultCallback;
import app.http.AppUtils;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

/**
 * The extension list: section headers and script rows (items), then one row that opens the
 * script site. refresh() reads the scripts with a newer version first, then the others.
 */
public final class ScriptAdapter extends BaseAdapter {
    public ArrayList items = new ArrayList();

    public final void refresh() {
        ExtensionStore store = ExtensionStoreHolder.instance;
        // The query result lands in a ResultCallback of kind 1, which is given this adapter and a
        // fresh empty list.
        store.executor.submit(new LatestVersionQuery(store, true)).setWaiter(new ResultCallback(this, 1, new ArrayList()));
    }

    @Override
    public final int getCount() {
        // The extra position is the trailing add row, so an empty list still has a count of 1.
        return items.size() + 1;
    }

    @Override
    public final Object getItem(int position) {
        // A position equal to items.size() is the add row and yields null.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Headers and the add row share type 0 and the header layout, while scripts use type 1.
        return getItem(position) instanceof ScriptItem ? 1 : 0;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Only headers are disabled; script rows and the add row can be clicked.
        return !(getItem(position) instanceof ScriptHeader);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof ScriptItem)) {
            // convertView comes only from a row of the same type, so the cast to TextView holds.
            TextView header = (TextView) (convertView != null ? convertView : ToggleState.appController.inflateViewWithParent(R.layout.userscript_header, parent));
            header.setText(item == null ? R.string.userscript_add : ((ScriptHeader) item).titleResId);
            return header;
        }
        View view = convertView != null ? convertView : ToggleState.appController.inflateViewWithParent(R.layout.userscript_item, parent);
        ToggleState state = ((ScriptItem) item).state;
        ((TextView) view.findViewById(R.id.userscript_name)).setText(state.name);
        ((TextView) view.findViewById(R.id.userscript_version)).setText(state.latestVersion == null ? state.version
                : AppUtils.appContext.getString(R.string.userscript_new_version, state.latestVersion));
        FilteredImageView icon = (FilteredImageView) view.findViewById(R.id.userscript_icon);
        // The default icon is set first, so a recycled row does not keep showing the previous
        // script's icon until loadIcon answers.
        icon.setImageResource(R.drawable.ic_extension_white);
        state.loadIcon(new ResultCallback(this, 7, icon));
        CompoundButton toggle = (CompoundButton) view.findViewById(R.id.userscript_switch);
        // The old listener is cleared before setChecked, so restoring a recycled row's state does
        // not fire a toggle. A null enabled counts as off.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(Boolean.TRUE.equals(state.enabled));
        toggle.setOnCheckedChangeListener(new CompoundButtonListener(3, state));
        return view;
    }
}

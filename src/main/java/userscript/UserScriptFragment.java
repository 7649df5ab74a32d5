package userscript;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.bookmark.ItemClickDispatcher;
import app.bookmark.ItemLongClickHandler;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

/**
 * The extensions settings page (pane SLEX_MANAGE, key MANAGE_EXTENSIONS): the installed user
 * scripts with their enable switches; a tap shows details, delete and update, a long press the
 * gallery page.
 */
public class UserScriptFragment extends SettingsActivity.BaseSettingsFragment {
    public final ScriptAdapter adapter = new ScriptAdapter();

    @Override
    public final int getTitleResId() {
        return R.string.settings_extensions;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickDispatcher(6, adapter));
        listView.setOnItemLongClickListener(new ItemLongClickHandler(5, adapter));
        return listView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Installs, updates and version checks may have changed the list meanwhile.
        adapter.refresh();
    }
}

/*
 * A settings screen that lists rules in a ListView and offers add and sort actions in its options
 * menu. Taps and long presses on rows go to dispatcher objects built with this fragment. The sort
 * dialog's entries are SortOptionRunnable instances that change the adapter's order. Adding a rule
 * opens a ProxyEditFragment through the hosting SettingsActivity, with this fragment set as its
 * target so the editor can report back. The adapter is created in onCreateView, so sorting only
 * works once the view exists.
 */
package app.settings;

import app.bookmark.ItemClickDispatcher;
import app.bookmark.ItemLongClickHandler;
import app.bookmark.MultiTypeAdapter;
import app.font.ActionMenuDialog;
import app.media.SimpleFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

public class RuleListFragment extends SettingsActivity.BaseSettingsFragment implements SortListener {

    /**
     * Always 0, set once in the static block.
     */
    public static final int initialSort;
    /**
     * Null until onCreateView runs; SortOptionRunnable dereferences it when the user picks a sort
     * option.
     */
    public MultiTypeAdapter sortAdapter;

    static {
        initialSort = 0;
    }

    /**
     * "Add" opens the editor with no id, which means a new rule. The sort dialog lists the row's
     * bottom line (user agent or app), its top line (URL pattern), update time and add time,
     * giving orders 7, 5, 3 and 1.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rule_list_action_add:
                Long null_ = null;
                this.openRuleEditor(null_);
                return true;
            case R.id.rule_list_action_mode:
                ActionMenuDialog dialog = new ActionMenuDialog(SimpleFragment.appState.currentActivity(), getString(2131821323));
                dialog.addItem(R.string.dialog_sort_url_bottom, new SortOptionRunnable(this, 0), true);
                dialog.addItem(R.string.dialog_sort_url_top, new SortOptionRunnable(this, 1), true);
                dialog.addItem(R.string.dialog_sort_update_time, new SortOptionRunnable(this, 2), true);
                dialog.addItem(R.string.dialog_sort_add_time, new SortOptionRunnable(this, 3), true);
                dialog.show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.title_background_modes;
    }

    /**
     * The "id" key is left out entirely for a null id, so the editor can tell a new rule from an
     * edit by whether the key is present. The host activity must be a SettingsActivity or the cast
     * fails.
     */
    public final void openRuleEditor(Long id) {
        Bundle bundle = new Bundle();
        if (id != null) {
            bundle.putLong("id", id);
        }
        Fragment fragment = new ProxyEditFragment();
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, 0);
        ((SettingsActivity) this.getActivity()).showFragment(fragment);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected, and
        // the add and sort actions would not appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.rule_list_menu, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rule_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.ruleList);
        this.sortAdapter = new MultiTypeAdapter(3);
        listView.setAdapter(this.sortAdapter);
        // Keeps focusable children inside rows from taking focus, so row taps and long presses
        // reach the listeners set below.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new ItemClickDispatcher(7, this));
        listView.setOnItemLongClickListener(new ItemLongClickHandler(6, this));
        // Starts the list in order 0 before any choice from the sort dialog.
        this.sortAdapter.setSortOrder(0);
        return view;
    }
}

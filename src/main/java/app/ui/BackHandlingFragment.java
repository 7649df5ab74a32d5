package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.seldetra.sleipnir.R;

/**
 * A page of the bookmarks and history screen: it has a title, handles back itself first, and
 * filters its list by the text typed into the search item of its menu.
 */
public abstract class BackHandlingFragment extends Fragment {
    /** The text of the search item; empty shows everything. */
    public String filterQuery = "";
    public MenuItem searchMenuItem;

    public abstract int getTitleRes();

    public abstract String getTitle();

    /** True when the page handled back (for example by leaving a subfolder). */
    public abstract boolean onBackPressed();

    /** Called when filterQuery has changed. */
    public abstract void onFilterChanged();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final SearchView searchView = new SearchView(requireContext());
        searchMenuItem = menu.add(Menu.NONE, Menu.NONE, 0, R.string.search_hint);
        searchMenuItem.setIcon(R.drawable.ic_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchMenuItem.setActionView(searchView);
        if (!TextUtils.isEmpty(filterQuery)) {
            searchMenuItem.expandActionView();
            searchView.setQuery(filterQuery, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!TextUtils.equals(filterQuery, newText)) {
                    filterQuery = newText;
                    onFilterChanged();
                }
                return true;
            }
        });
    }
}

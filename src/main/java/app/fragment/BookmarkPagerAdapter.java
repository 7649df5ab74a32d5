/*
 * Serves the pages of the bookmarks and history screen from a list the caller supplies: position i
 * shows the list's element i, and the page count is the list's size.
 */
package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import app.ui.BackHandlingFragment;

/** The pages of the bookmarks and history screen; a page's tab title is its getTitle(). */
public final class BookmarkPagerAdapter extends FragmentPagerAdapter {
    /**
     * Each element is cast to both Fragment and BackHandlingFragment, so it must be both.
     */
    public final ArrayList pages;

    public BookmarkPagerAdapter(FragmentManager manager, ArrayList pages, int behavior) {
        // behavior is passed to FragmentPagerAdapter unchanged; it sets which pages get resumed.
        super(manager, behavior);
        this.pages = pages;
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) pages.get(position);
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return ((BackHandlingFragment) pages.get(position)).getTitle();
    }
}

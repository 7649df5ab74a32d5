/*
 * Hosts bookmark and history pages in a ViewPager. onCreate builds four pages, or only the two
 * bookmark pages wired to sharedState when it is set, then picks the starting page from the launch
 * extras or the last stored page. onPause stores the current page for the next onCreate,
 * onBackPressed lets the current page handle back first, and onDestroy clears sharedState once the
 * screen is finishing. Page indexes in fragments and in the pager are the same numbers.
 */
package com.seldetra.sleipnir.bookmark_history;

import app.bookmark.BookmarkFolderFragment;
import app.bookmark.BookmarkListFragment;

import app.fragment.BookmarkPagerAdapter;
import app.ui.BackHandlingFragment;

import app.favicon.ClosedTabListFragment;
import app.favicon.HistoryListFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.seldetra.sleipnir.R;

import java.util.ArrayList;

import app.http.ResultCallback;
import app.http.FileUtils;

import app.media.BaseActivity;
import app.media.Constants;

public class BookmarkHistoryActivity extends BaseActivity {

    /**
     * Set before launch and cleared when the screen finishes. While it is set, the screen shows only
     * the two bookmark pages with this callback attached.
     */
    public static ResultCallback sharedState;
    /**
     * Starts the screen through the shared AppController without extras, so onCreate falls through
     * to the last stored page.
     */
    public static void launch() {
        BaseActivity.appState.startActivityOf(BookmarkHistoryActivity.class);
    }

    public ViewPager pager;
    /**
     * Order fixes page indexes: folders, list, history, closed tabs. Every page must be a
     * BackHandlingFragment because onBackPressed casts to it.
     */
    public final ArrayList fragments = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The pages are made anew below, so no old page is restored: it would lack the callback
        // and stand outside fragments.
        super.onCreate(null);
        if(BaseActivity.appState.ensureMainActivity()){
            finish();
            return;
        }
        Intent intent = getIntent();
        int initialPosition = 0;
        BookmarkFolderFragment bookmarkFolderFragment = new BookmarkFolderFragment();
        BookmarkListFragment bookmarkListFragment = new BookmarkListFragment();
        HistoryListFragment historyListFragment = new HistoryListFragment();
        ClosedTabListFragment closedTabListFragment = new ClosedTabListFragment();

        // Without a callback all four pages are shown; with one, only the folder and list pages,
        // each given sharedState.
        if(sharedState == null) {
            fragments.add(bookmarkFolderFragment);
            fragments.add(bookmarkListFragment);
            fragments.add(historyListFragment);
            fragments.add(closedTabListFragment);
        }else{
            bookmarkFolderFragment.pathInfo = sharedState;
            bookmarkListFragment.currentCallback = sharedState;
            fragments.add(bookmarkFolderFragment);
            fragments.add(bookmarkListFragment);
        }

        // Folder GUID opens the folder page and passes the GUID to it as KEY_INITIAL_GUID.
        if(intent.hasExtra("LAUNCH_FOLDER_GUID")){
            initialPosition = fragments.indexOf(bookmarkFolderFragment);
            String guid = intent.getStringExtra("LAUNCH_FOLDER_GUID");
            Bundle data = new Bundle();
            data.putString("KEY_INITIAL_GUID", guid);
            bookmarkFolderFragment.setArguments(data);
        }else if(intent.hasExtra("LAUNCH_FENRIRFS_GUID")){
            initialPosition = fragments.indexOf(bookmarkListFragment);
            String guid = intent.getStringExtra("LAUNCH_FENRIRFS_GUID");
            Bundle arg = new Bundle();
            arg.putString("KEY_INITIAL_GUID", guid);
            bookmarkListFragment.setArguments(arg);
        }else if(intent.getBooleanExtra("LAUNCH_HISTORY", false)){
            // Whatever was stored, the start ends at the history page's index.
            initialPosition = Constants.defaultInstance.lastPagePosition.getValue();
            if(initialPosition != fragments.indexOf(historyListFragment)){
                initialPosition = fragments.indexOf(historyListFragment);
            }
        }else{
            initialPosition = Constants.defaultInstance.lastPagePosition.getValue();
            // Example: in the four-page layout a stored 2 is the history page; with
            // LAUNCH_FOLDER_OR_FENRIRFS set the start moves to 0, the folder page.
            if(initialPosition == fragments.indexOf(historyListFragment)){
                if(intent.getBooleanExtra("LAUNCH_FOLDER_OR_FENRIRFS", false)){
                    initialPosition = 0;
                }
            }
        }

        setContentView(R.layout.activity_bookmark_history);
        FileUtils.setUpViews(this, new int[]{R.id.layout_bookmark_history});
        pager = (ViewPager) findViewById(R.id.bookmark_history_pager);
        // The adapter receives the same fragments list, so pager positions and indexOf results
        // agree.
        pager.setAdapter(new BookmarkPagerAdapter(getSupportFragmentManager(), fragments, 0));
        pager.setCurrentItem(initialPosition);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Kept while the screen is only recreated; cleared when it finishes, so later launches get
        // the full four-page layout.
        if(isFinishing()){
            sharedState = null;
        }
    }

    @Override
    public final void onPause(){
        super.onPause();
        // Saved on every pause so the next onCreate can return to this page.
        Constants.defaultInstance.lastPagePosition.setValue(pager.getCurrentItem());
    }

    @Override
    public final void onBackPressed(){
        // The page under the current position handles back first; only when it returns false does
        // the activity run the default back behaviour.
        BackHandlingFragment fragment = (BackHandlingFragment) fragments.get(pager.getCurrentItem());
        if(!fragment.onBackPressed()){
            super.onBackPressed();
        }
    }
}

/*
 * Shows the edit screen for one bookmark list item. The two static starters put either an existing
 * item's GUID or a name and URL into the intent. onCreate turns that into the item field, fills
 * the name, URL, folder spinner and editable-list views from it, and builds saveTask over those
 * same views. Menu actions then read what the views hold at click time: save runs saveTask, while
 * shortcut and register read the typed name and URL directly. Save, register and a non-blank
 * shortcut finish the screen; delete only opens a confirmation dialog.
 */
package com.seldetra.sleipnir.bookmark;

import app.appcache.DialogActionListener;

import app.bookmark.ActionClickListener;
import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkStore;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkSpinnerAdapter;
import app.bookmark.BookmarkUploadRunnable;
import app.bookmark.ItemListAdapter;
import app.bookmark.ListItem;
import app.bookmark.ShortcutCreator;

import app.favicon.DatabaseHolder;
import app.favicon.FaviconFetchCallable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldetra.sleipnir.R;

import app.dialog.AlertDialogBuilder;

import app.http.ExecutorHolder;
import app.http.FileUtils;

import app.media.AppController;
import app.media.BaseActivity;

import app.dalvatra.DalvaTraHolder;

/**
 * ブックマークアイテムの編集画面。
 * GUIDが渡された場合は既存のアイテムを、名前とURLが渡された場合は新規アイテムを編集する。
 */
public class BookmarkItemEditActivity extends BaseActivity {

    /**
     * Passes only the GUID, so onCreate loads the item from BookmarkStore.DATABASE rather than
     * receiving it in the intent.
     */
    public static void startEditItem(ListItem item) {
        AppController appState = BaseActivity.appState;
        Intent intent = new Intent(appState.currentActivity(), BookmarkItemEditActivity.class);
        intent.putExtra("KEY_ITEM_GUID", item.guid);
        appState.currentActivity().startActivity(intent);
    }

    /**
     * Sets only the name and URL extras; onCreate uses them when the GUID lookup gives no
     * ListItem.
     */
    public static void startNewItem(String name, String url) {
        AppController appState = BaseActivity.appState;
        Intent intent = new Intent(appState.currentActivity(), BookmarkItemEditActivity.class);
        intent.putExtra("KEY_ITEM_NAME", name);
        intent.putExtra("KEY_ITEM_URL", url);
        appState.currentActivity().startActivity(intent);
    }

    /**
     * Built at the end of onCreate over the views and adapters created there; the save menu action
     * runs it.
     */
    public BookmarkUploadRunnable saveTask;
    /**
     * The item being edited. Inside onOptionsItemSelected the MenuItem parameter of the same name
     * hides this field.
     */
    public ListItem item;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ensureMainActivity returns true, the screen closes before any view or saveTask
        // exists.
        if (BaseActivity.appState.ensureMainActivity()) {
            finish();
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent intent = getIntent();
        // The GUID extra is absent for new items; the value takeValue returns is used only when it
        // is a ListItem.
        BookmarkItem temp = (BookmarkItem) BookmarkStore.DATABASE.removeByGuid(intent.getStringExtra("KEY_ITEM_GUID")).takeValue();
        if (temp instanceof ListItem) {
            item = (ListItem) temp;
        } else {
            //新規アイテムの場合デフォルト値を設定する。
            String name = intent.getStringExtra("KEY_ITEM_NAME");
            String url = intent.getStringExtra("KEY_ITEM_URL");
            // Missing name or URL extras become empty strings, so the edit fields never receive
            // null.
            item = new ListItem(null, null, name != null ? name : "", url != null ? url : "",
                    null, null, null, null, Boolean.FALSE, null, null, null, null, null);
        }
        // Permanent items are not edited here: the screen closes before its layout is set.
        if (item.permanent) {
            finish();
            return;
        }
        setContentView(R.layout.activity_settings);

        FileUtils.setUpViews(this, null);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //AppBarタイトル更新
        TextView appBarTitleTextView = (TextView) findViewById(R.id.settings_app_bar_title);
        // The title follows whether the intent resolved an existing ListItem, not item, which is
        // always set by this point.
        appBarTitleTextView.setText(temp instanceof ListItem ? R.string.FenrirfsEdit : R.string.Folder);

        EditText nameEditText = (EditText) findViewById(R.id.editTextName);
        nameEditText.setText(item.name);
        EditText urlEditText = (EditText) findViewById(R.id.editTextURL);
        urlEditText.setText(item.url);
        Spinner folderSpinner = (Spinner) findViewById(R.id.folderSpinner);
        BookmarkSpinnerAdapter spinnerAdapter = new BookmarkSpinnerAdapter(0);
        // The spinner starts on the item's current parentId; the same adapter and spinner are
        // handed to saveTask, which reads the chosen folder from them.
        spinnerAdapter.populateSpinner(folderSpinner, item.parentId, null);
        ItemListAdapter adapterClass = new ItemListAdapter(item);
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.settings_editable_items);
        findViewById(R.id.settings_add_button).setOnClickListener(new ActionClickListener(adapterClass, 0, listLayout));
        // The add button and this fill share adapterClass and listLayout, and adapterClass is also
        // passed to saveTask, so added rows belong to what gets saved.
        ItemListAdapter.fillLayout(adapterClass, listLayout);
        findViewById(R.id.btnSelect).setOnClickListener(new ActionClickListener(spinnerAdapter, 1, folderSpinner));
        saveTask = new BookmarkUploadRunnable(item, nameEditText, urlEditText, spinnerAdapter, folderSpinner, adapterClass);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sync_save_cancel, menu);

        // Delete is offered only when the item has an id.
        if (item.id == null)
            menu.findItem(R.id.action_delete).setVisible(false);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Name and URL come from the edit fields as they are now, so shortcut and register use
        // unsaved edits.
        EditText nameEditText = (EditText) findViewById(R.id.editTextName);
        EditText urlEditText = (EditText) findViewById(R.id.editTextURL);
        String name = nameEditText.getText().toString();
        String url = urlEditText.getText().toString();

        switch (item.getItemId()) {
            case R.id.action_save:
                // run() is called directly, so the save finishes before finish() is called.
                saveTask.run();
                finish();
                return true;
            case R.id.action_shortcut:
                // A blank or whitespace-only URL does nothing and leaves the screen open.
                if(TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim()))
                    return true;
                // The favicon fetch runs on the shared executor, and ShortcutCreator is set as its
                // waiter with the name and URL captured here.
                ExecutorHolder.executor.submit(new FaviconFetchCallable(DatabaseHolder.database, url, 2)).setWaiter(new ShortcutCreator(name, url));
                finish();
                return true;
            case R.id.action_delete: {
                AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                dialog.setMessage(R.string.deleteQuestion);
                // Deletion happens only through the OK button's listener, which receives this
                // activity; this branch itself leaves the screen open.
                dialog.setPositiveButton(android.R.string.ok, new DialogActionListener(5, this));
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.show();
                return true;
            }
            case R.id.action_register:
                // Registers the typed name and URL with DalvaTraHolder.dalvaTra without saving the
                // bookmark.
                DalvaTraHolder.dalvaTra.addSite(name, url);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

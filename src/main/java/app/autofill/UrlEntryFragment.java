/*
 * Editor for a single autofill URL entry, opened with "original_id" and "json" arguments.
 * onCreateView parses the JSON into a UrlEntry, fills three URL edits and builds one row, with its
 * own EntryUpdateTask, per field entry; the edits and tasks are gathered into a UrlSaveTask. The
 * post item runs that task to copy the widgets into the entry and then queues an update on the
 * AutofillStore executor. The delete item queues a removal instead. Both end with a BackPressTask
 * that leaves the screen and fires resultCallback.
 */
package app.autofill;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adblock.ScrollWebView;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.media.AppController;
import com.google.android.material.color.MaterialColors;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.ArrayList;

public
class UrlEntryFragment extends SettingsActivity.BaseSettingsFragment
{
    /**
     * Built from the "json" argument in onCreateView; the row widgets write into its data when
     * saveTask runs.
     */
    public UrlEntry entry;
    /** null if create entry */
    public String originalId;
    /**
     * Set only at the end of onCreateView, so the post item depends on the view having been
     * created.
     */
    public UrlSaveTask saveTask;
    /** run after returning from this fragment */
    public ScrollWebView resultCallback;


    @Override
    public final int getTitleResId()
    {
        return 2131820724;
    }

    @Override
    public final void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(2131623936, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        // Deleting needs an existing id, so the item is hidden when a new entry is being created.
        menu.findItem(R.id.item_delete_url_entry).setVisible(null!=originalId);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch(menuItem.getItemId())
        {
            case R.id.item_post_url_entry:{
                // saveTask must run first: it writes the edited URL parts and row values into
                // entry.data and rebuilds the patterns before the entry is handed to the store's
                // executor.
                saveTask.run();
                UrlEntry entry=this.entry;
                final
                String oldEntryId=originalId;
                final
                AutofillStore store=AutofillStoreHolder.instance;
                // UpdateRunnable receives the old id, the edited entry and BackPressTask kind 0,
                // and is executed by the store's executor.
                store.executor.execute(new UpdateRunnable(store, oldEntryId, entry, new BackPressTask(this, 0), 0));
                return true;
            }
            case R.id.item_delete_url_entry:{
                final
                String id=originalId;
                final
                AutofillStore store=AutofillStoreHolder.instance;
                // Removal is queued the same way, with BackPressTask kind 1.
                store.executor.execute(new BackgroundTask2(store, id, new BackPressTask(this, 1), 0));
                return true;
            }
            default:{
                return false;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args=this.getArguments();
        originalId=args.getString("original_id", null);
        Dict entry=ViewUtils2.parseDict(args.getString("json"));
        // If the JSON cannot be parsed, the fragment has no view and saveTask stays unset.
        if(null==entry)
            return null;
        this.entry=new UrlEntry(entry);

        View root=inflater.inflate(2131492902, container, false);

        UrlEntry entry2=this.entry;
        EditText schemeEdit= root.findViewById(R.id.edit_url_scheme);
        EditText authorityEdit= root.findViewById(R.id.edit_url_authority);
        EditText restEdit= root.findViewById(R.id.edit_url_rest);
        Dict entry3=entry2.data;
        schemeEdit.setText(ViewUtils2.getString(entry3, "url_scheme", ""));
        authorityEdit.setText(ViewUtils2.getString(entry3, "url_authority", ""));
        restEdit.setText(ViewUtils2.getString(entry3, "url_rest", ""));

        LinearLayout field_editors= root.findViewById(R.id.edits_credentials);
        // Clears any existing children before the rows are added.
        field_editors.removeAllViews();

        final
        DictArray entries=ViewUtils2.getArray("entries", entry3);
        ArrayList<EntryUpdateTask> entryUpdateTasks=new ArrayList<>();
        int i=0;
        while(i<entries.items.size())
        {
            Dict entry4=ViewUtils2.getDictAt(entries, i);

            View elem=UrlEntry.DEFAULT_STORE.inflateView(2131492901);

            TextView nameLabel= elem.findViewById(R.id.label_auto_complete_entry);
            EditText valueEdit=elem.findViewById(R.id.edit_auto_complete_entry_value);
            CheckBox checkBox= elem.findViewById(R.id.checkbox_auto_complete_entry);
            boolean checkable;
            String type= ViewUtils2.getString(entry4, "type", "");
            // Checkbox and radio inputs show a checkbox and no edit; every other type shows an
            // edit and hides the checkbox.
            checkable="checkbox".equals(type) || "radio".equals(type);
            boolean cipher="password".equals(type);
            String name= ViewUtils2.getString(entry4, "name", "");
            String action= ViewUtils2.getString(entry4, "action", "");
            String value;
            {
                String encValue= ViewUtils2.getString(entry4, "value", "");
                AppController fs=AutofillStore.LOGGER;
                // Stored values are encrypted with the store hash; a null result from decrypt is
                // shown as an empty string.
                String value2=AppUtils.decrypt(encValue, AutofillStoreHolder.instance.hash);
                value=null==value2 ? "" : value2;
            }
            valueEdit.setVisibility(checkable ? View.GONE : View.VISIBLE);
            checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
            String labelText;
            if(checkable)
            {
                // Checkable rows show the decrypted value in the label and take their state from
                // "checked". Text rows put the value in the edit, masked when the type is
                // "password".
                labelText="type="+type+", name="+name+", value="+value+", action="+action;
                checkBox.setChecked(ViewUtils2.getBoolean(entry4, "checked", false));
            }
            else
            {
                labelText="type="+type+", name="+name+", action="+action;
                valueEdit.setInputType(InputType.TYPE_CLASS_TEXT|(cipher ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
                valueEdit.setText(value);
            }
            nameLabel.setText(labelText);
            DictArray entries2=entries;
            Dict entry5=entry4;

            View deleteLink=elem.findViewById(R.id.link_entry_delete);
            // ActionClickListener kind 0 removes this Dict from the entries array and hides the
            // row.
            deleteLink.setOnClickListener(new ActionClickListener(entries2, entry5, elem, 0));

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            field_editors.addView(elem, -1, -2);

            View separator=new View(AppUtils.appContext);
            // Uses the theme's colorOutlineVariant, or a colour resource when the theme does not
            // resolve it; the separator is 1 dp tall.
            int separator_color= MaterialColors.getColor(
                    root.getContext(), com.google.android.material.R.attr.colorOutlineVariant, AppUtils.getColor(2131099700));
            separator.setBackgroundColor(separator_color);

            field_editors.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1)));

            // In EntryUpdateTask, the row's checkable flag decides whether the edit text or the
            // checkbox state is saved.
            entryUpdateTasks.add(new EntryUpdateTask(
                    checkable, entry4, checkBox, valueEdit));

            i++;
        }

        saveTask=new UrlSaveTask(this.entry, schemeEdit, authorityEdit, restEdit,
                entryUpdateTasks, 0);

        // Keeps the keyboard hidden when the editor opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN);

        return root;
    }
}

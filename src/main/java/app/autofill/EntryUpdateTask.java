/*
 * Runnable with two jobs, chosen by the constructor. Kind 0 copies one autofill row's widget state
 * back into its Dict when an entry is saved. Kind 1 gathers search suggestions, local history
 * first and then remote ones, and drops any that the typed query starts with. It then posts the
 * merged list, with the count of local items, as a DialogTask.
 */
package app.autofill;

import android.widget.CheckBox;
import android.widget.EditText;

import app.adblock.MultiKindHolder;
import app.http.AppUtils;
import app.json.Dict;
import app.search.SearchHistoryDatabase;
import app.search.SearchHistoryHolder;
import app.search.SearchEntry;
import app.search.DialogTask;
import app.search.SuggestionController;
import app.search.SuggestionQueryTask;

import java.util.ArrayList;

public final class EntryUpdateTask implements Runnable
{
    public final int kind;
    /**
     * For kind 0 this holds whether the row is a checkbox or radio input; for kind 1 it is the
     * shouldFetch flag.
     */
    public final
    boolean checked;
    public final Object text;
    public final Object source;
    public final
    EditText textField;

    //auto complete entry row
    public EntryUpdateTask(boolean checked, Dict entry, CheckBox checkBox, EditText edit)
    {
        kind=0;
        this.checked=checked;
        this.text=entry;
        this.source=checkBox;
        this.textField=edit;
    }

    //suggestion entry row
    public EntryUpdateTask(SuggestionController controller, boolean shouldFetch, String query, EditText edit)
    {
        kind=1;
        source=controller;
        checked=shouldFetch;
        this.text=query;
        textField=edit;
    }


    @Override
    public final void run()
    {
        switch(kind)
        {
            case 0:{
                final
                Dict entry=(Dict)text;
                // Text rows store the edit's contents under "value", encrypted with the store
                // hash. Checkable rows leave their value alone and store only the checkbox state
                // under "checked".
                if(!checked)
                    entry.putString("value",
                            AppUtils.encrypt(textField.getText().toString(), AutofillStoreHolder.instance.hash));
                else
                    entry.putBoolean("checked",
                            ((CheckBox)source).isChecked());
                break;
            }
            default:{
                final String[] ss=SearchHistoryDatabase.columns;
                SearchHistoryDatabase history=SearchHistoryHolder.history;
                final
                MultiKindHolder result=history.executor.submit(new SuggestionQueryTask(
                        history, checked ? "" : (String)text));
                final
                String query=(String)text;
                final
                ArrayList<String> remoteResults;
                if(checked || query.length()<=0)
                    remoteResults=new ArrayList<>();
                else
                    remoteResults=SuggestionController.fetchSuggestions((SuggestionController)source, query);
                final
                ArrayList<String> merged=new ArrayList<>();
                for(SearchEntry item : (SearchEntry[])result.takeValue())
                {
                    // A suggestion is kept only if the query does not start with it. For the query
                    // "java", "jav" and "java" are dropped and "javascript" is kept.
                    if(!query.startsWith(item.query))
                        merged.add(item.query);
                }
                final
                int localCount=merged.size();
                for(String suggestion : remoteResults)
                {
                    if(!query.startsWith(suggestion))
                        merged.add(suggestion);
                }
                SuggestionController.DEFAULT_ENGINE.post(new DialogTask((SuggestionController)source, merged, localCount, textField));
            }
        }
    }
}

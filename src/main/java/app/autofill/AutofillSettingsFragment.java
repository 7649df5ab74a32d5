/*
 * Settings screen that lists stored autofill URL entries and offers options-menu toggles for
 * WebView form and password saving. The list is built from the AutofillStore singleton with an
 * ItemAdapter, and tapping a row opens UrlEntryFragment through EntryClickListener. Each toggle
 * writes its preference in Constants.defaultInstance and pushes the new value into the WebSettings
 * of every tab that already has a view.
 */
package app.autofill;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ListView;

import app.actionable.ActionableType;
import app.adblock.BackgroundTask;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.media.Constants;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;

import java.util.ArrayList;

public
class AutofillSettingsFragment extends SettingsActivity.BaseSettingsFragment
{
    /**
     * Lets other code reach the list adapter after onCreateView; it is replaced each time the view
     * is created.
     */
    public ItemAdapter adapter;


    @Override
    public final int getTitleResId()
    {
        return 2131820627;
    }

    @Override
    public final void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(2131623937, menu);

        // This item is hidden while the active tab is blank.
        menu.findItem(R.id.item_download_script_repo).setVisible(!TabManager.instance.getActiveTab().isBlank());

        // Each toggle appears only where its setting is applied below: form saving when
        // FileUtils.isAtLeastOreo() is false, and password saving below API 18.
        menu.findItem(R.id.item_toggle_save_form).setVisible(!FileUtils.isAtLeastOreo());
        menu.findItem(R.id.item_toggle_save_password).setVisible(Build.VERSION.SDK_INT<18);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        // Runs each time the menu is shown, so the check marks follow the stored preferences
        // rather than the menu item's last state.
        menu.findItem(R.id.item_toggle_save_form).setChecked(Constants.defaultInstance.saveFormData.getValue());
        menu.findItem(R.id.item_toggle_save_password).setChecked(Constants.defaultInstance.savePassword.getValue());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root=inflater.inflate(2131492904, container, false);

        ListView listView= root.findViewById(R.id.autofill_entry_list);
        AutofillStore store=AutofillStoreHolder.instance;
        listView.setAdapter(adapter=new ItemAdapter(0, store));
        listView.setOnItemClickListener(new EntryClickListener(this));

        return root;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch(menuItem.getItemId())
        {
            case R.id.item_download_script_repo:{
                // Performs CONFIGURE_AUTOFILL and then closes the whole settings activity, not
                // just this fragment.
                ActionableType.CONFIGURE_AUTOFILL.perform();
                getActivity().finish();
                return true;
            }
            case R.id.item_toggle_save_form:{
                // The check mark is flipped first and then read back, so the preference and every
                // WebView receive the same value.
                boolean newState=!menuItem.isChecked();
                menuItem.setChecked(newState);
                Constants.defaultInstance.saveFormData.setValue(menuItem.isChecked());

                ArrayList<TabGroup> groups = TabManager.instance.groups;
                if(null!=groups)
                    for(TabGroup group : groups)
                    {
                        for(Tab tab : group.tabs)
                        {
                            WebViewFrame tabView= tab.model.view;
                            // Tabs without a WebViewFrame are skipped, so only views that already
                            // exist are changed here. The inner version test repeats the rule used
                            // for the item's visibility.
                            if(null!=tabView)
                            {
                                WebSettings settings=tabView.webView.getSettings();
                                boolean checked=menuItem.isChecked();
                                if(!FileUtils.isAtLeastOreo())
                                    settings.setSaveFormData(checked);
                            }
                        }
                    }
                return true;
            }
            case R.id.item_toggle_save_password:{
                boolean newState=!menuItem.isChecked();
                menuItem.setChecked(newState);
                Constants.defaultInstance.savePassword.setValue(menuItem.isChecked());

                ArrayList<TabGroup> groups = TabManager.instance.groups;
                if(null!=groups)
                    for(TabGroup group : groups)
                    {
                        for(Tab tab : group.tabs)
                        {
                            WebViewFrame tabView= tab.model.view;
                            if(null!=tabView)
                            {
                                WebSettings settings=tabView.webView.getSettings();
                                boolean checked=menuItem.isChecked();
                                // setSavePassword is called only below API 18, the same bound that
                                // makes this item visible.
                                if(Build.VERSION.SDK_INT<18)
                                    settings.setSavePassword(checked);
                            }
                        }
                    }
                return true;
            }
            default:{
                return false;
            }
        }
    }

    @Override
    public final
    void onResume()
    {
        super.onResume();
        // Queues BackgroundTask kind 2, holding this fragment, on the UI thread every time the
        // fragment resumes.
        ViewUtils2.runOnUiThread(new BackgroundTask(2, this));
    }
}

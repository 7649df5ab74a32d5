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
import com.seldetra.sleipnir.tab.TabView2;

import java.util.ArrayList;

public
class AutofillSettingsFragment extends SettingsActivity.BaseSettingsFragment
{
    public ItemAdapter adapter;


    @Override
    public final int getTitleResId()
    {
        return 2131820627;
    }

    @Override
    public final void s(Bundle savedState)
    {
        super.s(savedState);
        T();
    }

    @Override
    public final void t(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(2131623937, menu);

        // Script download is hidden while the active tab is restricted.
        menu.findItem(R.id.item_download_script_repo).setVisible(!TabManager.instance.getActiveTab().isRestricted());

        menu.findItem(R.id.item_toggle_save_form).setVisible(!FileUtils.isSaveFormDataUnsupported());
        // Password saving is offered only below API 18. The same check guards setSavePassword in
        // the toggle below.
        menu.findItem(R.id.item_toggle_save_password).setVisible(Build.VERSION.SDK_INT<18);
    }

    @Override
    public final void C(Menu menu)
    {
        menu.findItem(R.id.item_toggle_save_form).setChecked(Constants.defaultInstance.saveFormData.get());
        menu.findItem(R.id.item_toggle_save_password).setChecked(Constants.defaultInstance.savePassword.get());
    }

    @Override
    public final View u(LayoutInflater inflater, ViewGroup container)
    {
        View root=inflater.inflate(2131492904, container, false);

        ListView listView= root.findViewById(R.id.autofill_entry_list);
        AutofillStore store=AutofillStoreHolder.instance;
        listView.setAdapter(adapter=new ItemAdapter(0, store));
        listView.setOnItemClickListener(new EntryClickListener(this));

        return root;
    }

    @Override
    public final boolean A(MenuItem menuItem)
    {
        switch(menuItem.getItemId())
        {
            case R.id.item_download_script_repo:{
                ActionableType.CONFIGURE_AUTOFILL.perform();
                h().finish();
                return true;
            }
            case R.id.item_toggle_save_form:{
                boolean newState=!menuItem.isChecked();
                // The check state is flipped by hand, and the stored preference follows it.
                menuItem.setChecked(newState);
                Constants.defaultInstance.saveFormData.set(menuItem.isChecked());

                // Applies the new setting to every open tab that has a view. Tabs without a view
                // are skipped, and a null group list skips all of them.
                ArrayList<TabGroup> groups = TabManager.instance.groups;
                if(null!=groups)
                    for(TabGroup group : groups)
                    {
                        for(Tab tab : group.tabs)
                        {
                            TabView2 tabView= tab.model.view;
                            if(null!=tabView)
                            {
                                WebSettings settings=tabView.webView.getSettings();
                                boolean checked=menuItem.isChecked();
                                // Uses the same support check as the menu, so the WebView call is
                                // skipped where saving form data is unsupported.
                                if(!FileUtils.isSaveFormDataUnsupported())
                                    settings.setSaveFormData(checked);
                            }
                        }
                    }
                return true;
            }
            case R.id.item_toggle_save_password:{
                boolean newState=!menuItem.isChecked();
                menuItem.setChecked(newState);
                Constants.defaultInstance.savePassword.set(menuItem.isChecked());

                ArrayList<TabGroup> groups = TabManager.instance.groups;
                if(null!=groups)
                    for(TabGroup group : groups)
                    {
                        for(Tab tab : group.tabs)
                        {
                            TabView2 tabView= tab.model.view;
                            if(null!=tabView)
                            {
                                WebSettings settings=tabView.webView.getSettings();
                                boolean checked=menuItem.isChecked();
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
    void D()
    {
        E=true;
        ViewUtils2.runOnUiThread(new BackgroundTask(2, this));
    }
}

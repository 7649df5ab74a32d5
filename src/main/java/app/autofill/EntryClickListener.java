/*
 * Opens the editor for a tapped autofill entry. The UrlEntry's URL and JSON data go into the
 * fragment arguments, a ScrollWebView result callback pointing back to this listener is attached,
 * and the new UrlEntryFragment is shown in the SettingsActivity.
 */
package app.autofill;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.adblock.ScrollWebView;

import com.seldetra.sleipnir.settings.SettingsActivity;

public final class EntryClickListener implements AdapterView.OnItemClickListener
{
    public final
    AutofillSettingsFragment owner;


    public EntryClickListener(AutofillSettingsFragment owner)
    {
        this.owner=owner;
    }


    @Override
    public final
    void onItemClick(AdapterView adapter, View v, int position, long id)
    {
        UrlEntry entry=(UrlEntry)adapter.getItemAtPosition(position);

        final
        Bundle bundle=new Bundle();
        bundle.putString("original_id", entry.url);
        bundle.putString("json", entry.data.toString());
        final
        UrlEntryFragment fragment=new UrlEntryFragment();
        fragment.resultCallback=new ScrollWebView(2, this);
        fragment.setArguments(bundle);

        ((SettingsActivity)owner.getActivity()).showFragment(fragment);
    }
}

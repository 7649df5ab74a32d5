/*
 * Turns a set of site origins into a sorted pick list shown when the preference is clicked, and
 * hands the picked origin to the site editor as an Intent extra.
 */
package com.seldetra.sleipnir.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.preference.Preference;

import app.dialog.AlertDialogBuilder;

import com.seldetra.sleipnir.sitesettings.SiteSettingsEditActivity;

import java.util.Set;
import java.util.TreeSet;

/** The website-settings entry: the sites with a stored location answer; a picked one opens its SiteSettingsEditActivity. */
public final class WebsiteSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final Set<String> origins;

    public WebsiteSettingsClickListener(Set<String> origins) {
        this.origins = origins;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final Context context = preference.getContext();
        // Copying into a TreeSet sorts the origins in natural string order. The listener reads
        // from this array, so the index it receives matches the order shown, and later changes to
        // origins leave an open dialog unchanged. An empty set shows a dialog with no rows.
        final String[] sites = new TreeSet<>(origins).toArray(new String[0]);
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(preference.getTitle());
        builder.setItems(sites, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The origin travels under the "origin" extra.
                context.startActivity(new Intent(context, SiteSettingsEditActivity.class).putExtra("origin", sites[which]));
            }
        });
        builder.show();
        // Returning true marks the click as handled.
        return true;
    }
}

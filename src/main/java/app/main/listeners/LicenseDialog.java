/*
 * Builds and shows a dialog with an about part and a license part. It reads a raw text resource
 * line by line, splits it at a marker line into the two parts, renders each as HTML into its own
 * TextView, and wires two toggles that switch which part is visible.
 */
package app.main.listeners;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import app.http.AppUtils;
import app.http.FileUtils;
import app.media.AppController;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;

import java.util.ArrayList;

public abstract class LicenseDialog {

    public static final AppController host = AppController.INSTANCE;

    @SuppressWarnings("deprecation")
    public static void showLicenseDialog(final int titleId) {

        final ScrollView ll;

        final TextView license;

        final View about;
        final View licenses;

        final TextView licensesText;

        ll = (ScrollView) host.inflateView(2131492986);

        license = ((TextView) ll.findViewById(2131296771));

        about = ll.findViewById(2131296549);
        licenses = ll.findViewById(2131296522);

        licensesText = (TextView) ll.findViewById(2131296610);

        final StringBuilder about1 = new StringBuilder();
        final StringBuilder licensing = new StringBuilder();

        boolean isLicense = false;

        // Lines before the first line ending in "====================-->" go to the about text.
        // That marker line adds only a break, and every later line goes to the license text. For
        // example, ["A", "B", "<!--====================-->", "C"] gives about "A<br/>B<br/>" and
        // license "<br/>C<br/>".
        for (String str : (ArrayList<String>) FileUtils.readLines(AppUtils.appContext.getResources().openRawResource(2131755010))) {
            if (str.endsWith("====================-->")) {
                isLicense = true;
                licensing.append("<br/>");
            } else {
                if (isLicense) {
                    licensing.append(str).append("<br/>");
                } else {
                    about1.append(str).append("<br/>");
                }
            }
        }

        // Despite its name, this holds the about text, and it is shown in licensesText.
        final String licensingString = about1.toString();

        // From API 24 HtmlCompat.fromHtml is given flag 0; older releases use the single-argument
        // Html.fromHtml.
        if (Build.VERSION.SDK_INT >= 24) licensesText.setText(HtmlCompat.fromHtml(licensingString, 0));
        else licensesText.setText(Html.fromHtml(licensingString));

        final String str = licensing.toString();

        if (Build.VERSION.SDK_INT >= 24) license.setText(HtmlCompat.fromHtml(str, 0));
        else license.setText(Html.fromHtml(str));

        // Tapping licenses shows the license text and the about view and hides licenses; tapping
        // about does the reverse.
        licenses.setOnClickListener(new ToggleClickListener(license, licenses, about, 0));
        about.setOnClickListener(new ToggleClickListener(license, licenses, about, 1));

        final AlertDialogBuilder builder;

        (builder = new AlertDialogBuilder(host.currentActivity())).setTitle(titleId);
        ((AlertParams) builder.params).view = ll;
        builder.setPositiveButton(android.R.string.ok, null);

        builder.show();

    }

}

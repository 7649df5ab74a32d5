/*
 * Shows the confirmation dialog for installing a new user script or updating an existing one. When
 * there is no existing element, it builds a fresh ToggleState and attaches it to an
 * InstallClickListener on the positive button. Otherwise it passes the stored element together
 * with the incoming values to an UpdateClickListener. Both paths take the callback from the
 * loader's UpdateRunnable and build the dialog on the app's current activity.
 */
package userscript;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import app.appcache.UserScriptLoader;
import app.autofill.UpdateRunnable;
import app.dialog.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.media.BaseActivity;

public final class InstallDialogTask implements Runnable {
    public final UserScriptLoader host;       // contains this.input.third = callback
    public final ToggleState element;
    public final String version;
    public final String description;
    public final String author;
    public final String galleryId;
    public final String name;
    public final String requires;
    public final ArrayList includes;
    public final ArrayList excludes;
    public final String code;
    public final Bitmap icon;
    public final String origin;

    /**
     * Creates a runnable to display install/update dialog.
     *
     * @param info null for install; non-null shows update dialog
     */
    public InstallDialogTask(UserScriptLoader d2, ToggleState info, String str, String str2, String str3, String str4, String str5, String str6, String str7, Bitmap bitmap, String src, ArrayList arrayList, ArrayList arrayList2) {
        this.host = d2;
        this.element = info;
        this.galleryId = str;
        this.origin = str2;
        this.name = str3;
        this.author = str4;
        this.description = str5;
        this.version = str6;
        this.requires = str7;
        this.icon = bitmap;
        this.code = src;
        this.includes = arrayList;
        this.excludes = arrayList2;
    }


    @Override
    public final void run() {
        Boolean bool;
        Runnable callback;
        ToggleState temp;
        AlertDialogBuilder dialogBuilder;

        ToggleState element = this.element;
        UserScriptLoader host = this.host;
        if (element == null) {
            bool = Boolean.valueOf(true);
            String str = this.galleryId;
            String str2 = this.origin;
            String str3 = this.name;
            String str4 = this.author;
            String str5 = this.description;
            String str6 = this.version;
            String str7 = this.requires;
            Bitmap bitmap = this.icon;
            String str8 = this.code;
            // The new record has a null id, null latest version and URL, and starts enabled.
            temp = new ToggleState(null, str, str2, str3, str4, str5, str6, str7, bitmap, str8, null, null, bool);
            callback = (Runnable) ((UpdateRunnable) host.input).arg3;

            // The install view shows the new record's requires joined with line breaks, whereas
            // the update view below receives this.requires unchanged.
            String tempRequires = TextUtils.join("\n", temp.requires);
            ArrayList tempIncludes = this.includes;
            ArrayList tempExcludes = this.excludes;
            View view = ToggleState.buildView(temp.name, temp.author, temp.description, temp.version, tempRequires, temp.icon, temp.code, tempIncludes, tempExcludes);
            BaseActivity activity = ToggleState.appController.currentActivity();
            dialogBuilder = new AlertDialogBuilder(activity);
            // Title and button texts are resource ids, and install and update use different ones.
            dialogBuilder.setTitle(2131820804);
            ((AlertParams) dialogBuilder.params).view = view;
            dialogBuilder.setPositiveButton(2131820953, new InstallClickListener(temp, tempIncludes, tempExcludes, callback));
            // Cancel only dismisses the dialog. The callback is handed only to the positive-button
            // listener, so it runs only through that listener.
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            dialogBuilder.show();

        } else {
            callback = (Runnable) ((UpdateRunnable) host.input).arg3;

            ArrayList tempIncludes = this.includes;
            ArrayList tempExcludes = this.excludes;
            // The update view shows the incoming values, not those stored in element. galleryId
            // and origin are not passed to the update listener.
            View view = ToggleState.buildView(this.name, this.author, this.description, this.version, this.requires, this.icon, this.code, this.includes, this.excludes);
            BaseActivity activity = ToggleState.appController.currentActivity();
            dialogBuilder = new AlertDialogBuilder(activity);
            dialogBuilder.setTitle(2131820810);
            ((AlertParams) dialogBuilder.params).view = view;
            dialogBuilder.setPositiveButton(2131821406, new UpdateClickListener(element, this.name, this.author, this.description, this.version, this.requires, this.icon, this.code, tempIncludes, tempExcludes, callback));
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            dialogBuilder.show();
        }


    }
}

/*
 * Runnable that does one of two UI jobs, chosen by the constructor that built it: it passes a
 * list, an index and a text field to SuggestionController.displaySuggestions, or it builds and
 * shows an alert dialog. The generic fields hold different things in each mode, and run casts them
 * back to the types the matching constructor stored.
 */
package app.search;

import app.dialog.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.media.BaseActivity;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * SHOWS SUGGESTIONS OR A DIALOG
 */
public final class DialogTask implements
        Runnable {

    /**
     * 0 for the suggestion constructor, 1 for the dialog one; run treats any value other than 0 as
     * the dialog case.
     */
    public final int mode;
    public final Object subject;
    public final Object context;
    public final int number;
    public final Object text;

    public DialogTask(
            SuggestionController controller,
            ArrayList list,
            int index,
            EditText view
    ) {
        super();
        this.mode = 0;
        this.subject = controller;
        this.context = list;
        this.number = index;
        this.text = view;
    }

    /**
     * DIALOG
     * 
     * @param activity Activity
     * @param title The Title
     * @param message The Text
     */
    public DialogTask(
            BaseActivity activity,
            String title,
            String message
    ) {
        super();
        this.mode = 1;
        this.context = activity;
        // number doubles as the icon id; 0 here means the check in run leaves the builder's
        // default icon.
        this.number = 0;
        this.text = title;
        this.subject = message;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final int index = this.number;
                final EditText view = (EditText) this.text;
                SuggestionController.displaySuggestions((SuggestionController) this.subject, (ArrayList) this.context, index, view);
            } break;
            default: {
                // Create a dialog builder instance
                final AlertDialogBuilder builder = new AlertDialogBuilder((Activity) this.context);
                AlertParams params = (AlertParams) builder.params;
                int icon = this.number;
                if(icon > 0){
                    params.iconId = icon;
                }
                final String title = (String) this.text;
                // A null title or message leaves the builder's defaults in place.
                if(title != null){
                    params.title = title;
                }
                final String message = (String) this.subject;
                if(message != null){
                    params.message = message;
                }

                // Show dialog
                builder.show();
            } break;
        }
    }
}

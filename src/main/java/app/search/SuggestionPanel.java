/*
 * Holds the suggestion area of the web search activity: the trimmed query, a container inside a
 * scroll view, and the history and suggestion lists. showProgress swaps the container's contents
 * for a spinner, and showSuggestions replaces them with the words laid out as rows of tappable
 * chips that wrap at the container width. loadAsync runs a given action at once or only after the
 * user confirms in a dialog, depending on a setting read at construction.
 */
package app.search;

import app.dialog.AlertParams;
import app.bookmark.DialogClickAction;
import app.browser.overlay.MultiLongClickHandler;
import app.dialog.AlertDialogBuilder;
import app.http.AppUtils;
import app.http.ViewUtils;
import app.http.ViewUtils2;
import app.main.listeners.MarketLinkDialogListener;
import app.media.AppController;
import app.media.Constants;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldetra.sleipnir.websearch.WebSearchActivity;

import java.util.ArrayList;

public final class SuggestionPanel {
    public static final AppController settings = AppController.INSTANCE;
    public static final String reversedText = "d"
            + new StringBuilder("EWM9gnJ0VmcjV2cyVWb1NnbvNWPzZSLtEUT582Rj1WU65UTaBzYux2RllzaXlVPkZiZkRnZQpUMCp0brRUPpZiaz0j")
            .reverse().toString() + "-";

    /**
     * Chip padding in pixels (12dp)
     */
    public static final int chipPaddingPx = AppUtils.dpToPx(12);

    /** CONTAINER FOR THE PROGRESS BAR AND THE WORDS */
    public LinearLayout container;
    /** SCROLL VIEW AROUND THE CONTAINER */
    public ScrollView scrollView;
    /** SEARCH WORD */
    public String query;
    /**
     * Read once from the confirm setting in the constructor; loadAsync skips the dialog when it is
     * true.
     */
    public boolean confirmed;
    public Boolean flag = null;
    /** OWNER ACTIVITY */
    public final WebSearchActivity activity;
    /**
     * Upper bound for the scroll view height in showSuggestions; if left at 0 the scroll view is
     * sized to 0.
     */
    public int maxHeight;
    public ArrayList suggestionList;
    public ArrayList historyList;

    public SuggestionPanel(
            WebSearchActivity activity,
            String query
    ) {
        super();
        this.confirmed = Constants.defaultInstance.confirmSetting.getValue();
        this.activity = activity;
        // The query is trimmed and then cut to at most 10000 characters; a 12000-character query
        // keeps its first 10000.
        String text = query.trim();
        this.query = text;
        if (text.length() > 10000) {
            this.query = text.substring(0, 10000);
        }
    }

    /**
     * DISPLAY PROGRESS BAR
     */
    public final void showProgress() {
        this.container.removeAllViews();
        this.container.setGravity(Gravity.CENTER);
        ViewUtils.setBackgroundCompat(this.container, null);
        ProgressBar progressBar = new ProgressBar(AppUtils.appContext);
        progressBar.setIndeterminate(true);
        this.container.addView(progressBar, ViewUtils2.createLayoutParams(17));
    }

    /**
     * DISPLAY SUGGESTION WORDS' LIST
     * 
     * @param words SUGGEST WORDS
     * @param input SEARCH FIELD
     */
    public final void showSuggestions(
            ArrayList words,
            EditText input
    ) {
        this.container.removeAllViews();
        this.container.setGravity(Gravity.TOP);
        // Inner width of the container; before layout getWidth returns 0, so this is zero or
        // negative and every word gets its own row.
        int maxWidth = (this.container.getWidth() - this.container.getPaddingLeft()) - this.container.getPaddingRight();
        
        LinearLayout linearLayout = null;
        int currentWidth = 0;
        for (Object word : words) {
            final String text = (String) word;
            TextView textView = new TextView(AppUtils.appContext);
            textView.setBackgroundResource(2131230870);
            textView.setTextColor(-16777216);
            textView.setTextSize(14.0f);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            textView.setSingleLine();
            int padding = chipPaddingPx;
            textView.setPadding(padding, 0, padding, 0);
            textView.setOnClickListener(new SuggestionClickListener(text, input));
            textView.setOnLongClickListener(new MultiLongClickHandler(this, 2, text));
            // Measuring with 0 specs (unspecified) gives the chip its natural width for the row
            // packing.
            textView.measure(0, 0);
            int textViewWidth = textView.getMeasuredWidth() + 1;
            currentWidth += textViewWidth;
            // start a new row when the word no longer fits
            if (linearLayout == null || currentWidth > maxWidth) {
                linearLayout = new LinearLayout(AppUtils.appContext);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                this.container.addView(linearLayout, ViewUtils2.wrapParams());
                View divider = new View(AppUtils.appContext);
                divider.setBackgroundColor(-3026479);
                this.container.addView(divider, -1, AppUtils.dpToPx(1));
                currentWidth = textViewWidth;
            }
            // Chips after the first in a row get a 1dp vertical line before them.
            if(linearLayout.getChildCount() > 0){
                View divider = new View(AppUtils.appContext);
                divider.setBackgroundColor(-3026479);
                linearLayout.addView(divider, AppUtils.dpToPx(1), -1);
            }
            // Zero width with a weight equal to the measured width lets the chips share the row's
            // space in proportion to their text widths.
            float weight = textViewWidth;
            linearLayout.addView(textView, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(42), weight));
        }
        this.container.measure(0, 0);
        // The scroll view takes the content height up to maxHeight and scrolls beyond it.
        this.scrollView.getLayoutParams().height = Math.min(this.maxHeight, this.container.getMeasuredHeight());
        this.scrollView.requestLayout();
    }

    /**
     * GET CONFIRMATION FIRST
     * 
     * @param action CALLBACK
     */
    public final void loadAsync(final Runnable action) {
        if (this.confirmed) {
            action.run();
        } else { // QUESTION DIALOG
            AlertDialogBuilder builder = new AlertDialogBuilder(settings.currentActivity());
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage(2131821180);
            ((AlertParams) builder.params).cancelable = false;
            builder.setPositiveButton(
                    2131820573,
                    new DialogClickAction(this, 7, action)
            );
            builder.setNegativeButton(
                    2131821126,
                    new MarketLinkDialogListener(1)
            );
            builder.show();
        }
    }
}

/*
 * Runnable with two uses, chosen by kind. Kind 0, built by UrlEntryFragment, reads three EditTexts
 * into a UrlEntry, rebuilds its patterns and runs every row's update task. Any other kind connects
 * a WebSearchActivity's suggestion panel to its container and scroll view, limits the panel to
 * half the height of secondView, and clicks one of two buttons depending on the preferMobile
 * setting.
 */
package app.autofill;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.media.Constants;
import app.search.SuggestionPanel;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.websearch.WebSearchActivity;

import java.util.ArrayList;

public final class UrlSaveTask implements Runnable
{
    public final int kind;
    public final Object owner;
    public final View firstView;
    public final View secondView;
    public final TextView thirdView;
    /**
     * For kind 0, a list of Runnables run after the URL fields are saved; for the other kind, a
     * Button.
     */
    public final Object callbacks;

    public UrlSaveTask(
            Object owner, View firstView, View secondView, TextView thirdView, Object col, int arg4)
    {
        kind=arg4;
        this.owner=owner;
        this.firstView =firstView;
        this.secondView=secondView;
        this.thirdView=thirdView;
        callbacks=col;
    }


    @Override
    public final void run()
    {
        switch(kind)
        {
            case 0:{
                final
                String scheme=((EditText)firstView).getText().toString();
                final
                String authority=((EditText)secondView).getText().toString();
                final
                String rest=((EditText)thirdView).getText().toString();

                UrlEntry entry=(UrlEntry)owner;
                entry.data.putString("url_scheme", scheme);
                entry.data.putString("url_authority", authority);
                entry.data.putString("url_rest", rest);
                // Rebuilding after the puts keeps url and the patterns matching the stored
                // strings.
                entry.buildPatterns(scheme, authority, rest);

                for(Runnable listener : (ArrayList<Runnable>)callbacks)
                    listener.run();
                break;
            }
            default:{
                LinearLayout container=((WebSearchActivity)owner).findViewById(R.id.layout_pickup_root);
                SuggestionPanel panel=((WebSearchActivity)owner).pickupSession;
                // Half of secondView's current height: 1200 px gives 600, and a view that has not
                // been laid out yet gives 0.
                final
                int maxHeight=secondView.getHeight()/2;
                panel.container=container;
                panel.scrollView=(ScrollView)firstView;
                panel.maxHeight=maxHeight;

                final
                Button target=Constants.defaultInstance.preferMobile.getValue() ? (Button)thirdView :
                        (Button)callbacks;
                target.performClick();
            }
        }
    }
}

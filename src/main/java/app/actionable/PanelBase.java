/*
 * Base for a panel built from an actionable type and a settings dict, which carries the type name
 * under _TYPE and an id under _GUID. One constructor starts fresh settings from a type. The other
 * restores them, leaving type null when the name is empty or unknown, so hasType should be checked
 * before buildLayout. buildLayout stacks the type's preview over a one-line title, and register
 * adds a callback to the shared holder.
 */
package app.actionable;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldetra.sleipnir.R;

import app.appcache.ResultCallback;
import app.json.Dict;
import app.feed.TextColorCallback;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.media.AppController;
import app.tasks.DialogDismissListener;

public class PanelBase
{
    public static final AppController DEFAULT_TYPE = AppController.INSTANCE;

    public ActionableType type;
    public Dict settings;

    public PanelBase(final ActionableType type)
    {
        // A null type leaves both type and settings null.
        if(type == null)
        {
            return;
        }
        this.type = type;
        settings = new Dict();
        settings.putString("_TYPE", type.name());
        settings.putString("_GUID", FileUtils.newGuid()); // unique id for this panel
    }

    public PanelBase(final Dict settings)
    {
        if(settings == null)
        {
            return;
        }

        final String typeString = ViewUtils2.getString(settings, "_TYPE", /*def*/ "");
        try
        {
            // Example: a stored name that matches no enum constant makes valueOf throw, and the
            // catch leaves type null.
            type = TextUtils.isEmpty(typeString) ? null : ActionableType.valueOf(typeString);
        }
        catch(final Exception e)
        {
            // unknown type name; type stays null
        }
        this.settings = settings;

        // Restored settings keep their id; only a missing id gets a new one.
        if(!settings.map.containsKey("_GUID"))
        {
            settings.putString("_GUID", FileUtils.newGuid()); // assign an id if missing
        }
    }

    public final boolean hasType()
    {
        return type != null;
    }

    public final LinearLayout buildLayout(final int id)
    {
        final Context context = AppUtils.appContext;
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(id);
        layout.setPadding(AppUtils.dpToPx(8), AppUtils.dpToPx(8), AppUtils.dpToPx(8), AppUtils.dpToPx(8));

        final View view = (View)type.createPreview(settings, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).view;
        // A height of 0 with weight 1 gives the preview all the height left after the 16dp title.
        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        final TextView tv = new TextView(context);
        tv.setTextColor(AppUtils.getColor(R.color.light_font_color));
        tv.setTextSize(8);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);

        // The title text comes through a waiter set on the loaded result rather than being set
        // here.
        type.loadTitle(settings, true).setWaiter(new TextColorCallback(tv, 1));
        layout.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(16));

        return layout;
    }

    public void onShown()
    {
    }

    /**
     * Adds a callback for this panel to the shared listener holder and posts a task for the holder.
     */
    public final void register()
    {
        final int id = ListenerHolder.DEFAULT_ID;

        final ListenerHolder holder = GlobalState.state;
        final ResultCallback listener = new ResultCallback(16, this);
        holder.listeners.add(listener);

        ViewUtils2.post(new DialogDismissListener(14, holder));
    }
}

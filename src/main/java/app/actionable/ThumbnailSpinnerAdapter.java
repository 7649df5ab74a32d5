/*
 * Spinner adapter that lists ToggleState entries, each shown as its name with an icon. The
 * constructor submits an ElementListProvider job to the extension store's executor and sets a
 * waiter on the result; items starts empty here. Both the closed row and the drop-down rows go
 * through bindView, which shows a scaled default extension icon and then asks the entry to load
 * its own icon.
 */
package app.actionable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import app.feed.ResultCallback;
import app.http.AppUtils;
import app.http.FileUtils;
import app.media.AppController;
import app.browser.overlay.ViewUpdater;
import userscript.ElementListProvider;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import userscript.ToggleState;

import java.util.ArrayList;

public final class ThumbnailSpinnerAdapter extends BaseAdapter
{
    public final Spinner spinner;
    public final long itemId;
    public ArrayList<ToggleState> items = new ArrayList<>();

    public ThumbnailSpinnerAdapter(final Spinner spinner, final long itemId)
    {
        this.spinner = spinner;
        this.itemId = itemId;

        final AppController controller = ExtensionStore.appController;
        final ExtensionStore store = ExtensionStoreHolder.instance;
        store.executor.submit(new ElementListProvider(store, 0)).setWaiter(new ViewUpdater(13, this));
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // An empty list reports id 0 instead of throwing; a non-empty list still throws for a
        // position past its end.
        if(items.size() <= 0)
        {
            return 0L;
        }
        return items.get(position).id;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent)
    {
        return bindView(position, convertView, parent, R.layout.simple_spinner_layout2);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        return bindView(position, convertView, parent, R.layout.simple_spinner_layout3);
    }

    public final View bindView(final int position, final View convertView, final ViewGroup parent, final int layoutId)
    {
        final AppController type = ActionableType.DEFAULT_TYPE;
        View v;
        if(convertView == null)
        {
            v = type.inflateViewWithParent(layoutId, parent);
        }
        else
        {
            v = convertView;
        }

        final TextView tv = (TextView)v.findViewById(R.id.title);
        final FilteredImageView iv = (FilteredImageView)v.findViewById(R.id.icon);
        // Set visible on every bind, recycled views included.
        iv.setVisibility(View.VISIBLE);

        final Bitmap bitmap;
        final ToggleState si = items.get(position);
        tv.setText(si.name);

        final Context context = AppUtils.appContext;
        // The default icon is decoded from resources on every bind, scaled with 48 and shown with
        // no colour filter. If decoding returns null, the icon view keeps what it showed before,
        // which for a recycled view is the previous row's image.
        if((bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_extension_white)) != null)
        {
            iv.setImageBitmap(FileUtils.scaleBitmap(bitmap, 48));
            iv.clearColorFilter();
        }

        si.loadIcon(new ResultCallback(this, 7, iv));
        return v;
    }

}

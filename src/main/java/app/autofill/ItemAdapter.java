/*
 * Adapts one of two sources to a list view, chosen by kind. Kind 0 shows the url of each entry in
 * an AutofillStore. Any other kind shows an ActivityWrapper's parallel icons, paddings and labels
 * lists, with icons deciding the count. A passed-in row view is reused, and a new one is inflated
 * only when none is given.
 */
package app.autofill;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.http.AppUtils;
import app.http.ResultCallback;

import com.seldetra.sleipnir.FilteredImageView;

import java.util.ArrayList;

import app.menu.ActivityWrapper;

public final class ItemAdapter extends BaseAdapter {
   public final Object source;
   public final int kind;

   public ItemAdapter(int kind, Object source) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public int getCount() {
      switch(this.kind) {
      case 0:
         return ((AutofillStore)this.source).entries.size();
      default:
         return ((ArrayList)((ActivityWrapper)this.source).icons).size();
      }
   }

   @Override
   public Object getItem(int position) {
      switch(this.kind) {
      case 0:
         return (UrlEntry)((AutofillStore)this.source).entries.get(position);
      default:
         return ((ArrayList)((ActivityWrapper)this.source).icons).get(position);
      }
   }

   @Override
   public long getItemId(int position) {
      // In both modes the id is the position, so an id does not follow its item when the list
      // changes.
      switch(this.kind) {
      case 0:
         return (long)position;
      default:
         return (long)position;
      }
   }

   @Override
   public View getView(int position, View view, ViewGroup group) {
      switch(this.kind) {
      case 0:
         if (view == null) {
            view = AutofillStore.LOGGER.inflateView(2131492903);
         }

         UrlEntry entry = (UrlEntry)((AutofillStore)this.source).entries.get(position);
         ((TextView)view.findViewById(2131296960)).setText(entry.url);
         break;
      default:
         ActivityWrapper wrapper = (ActivityWrapper)this.source;
         if (view == null) {
            view = ((Activity)wrapper.activity).getLayoutInflater().inflate(2131492976, group, false);
         }

         // The left padding is the row's stored indent plus 24dp. If dpToPx(24) gives 48 and the
         // stored value is 16, the row starts 64 pixels in. The paddings and labels lists must be
         // at least as long as icons, which sets the count.
         int padding = AppUtils.dpToPx(24);
         view.setPadding(((Integer)((ArrayList)wrapper.paddings).get(position)).intValue() + padding, 0, 0, 0);
         // Each icon item is a callback that receives the image view and fills it.
         FilteredImageView image = (FilteredImageView)view.findViewById(2131296588);
         ((ResultCallback)((ArrayList)wrapper.icons).get(position)).onResult(image);
         ((TextView)view.findViewById(2131296912)).setText((CharSequence)((ArrayList)wrapper.labels).get(position));
      }

      return view;
   }
}

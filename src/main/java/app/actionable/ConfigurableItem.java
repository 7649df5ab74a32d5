/*
 * Editor item with two modes picked by constructor: a title and URL form, or a bookmark folder
 * spinner. createView builds the views and keeps them in the generic fields, and saveSettings
 * reads them back, so createView has to run before saveSettings. onClose does nothing in either
 * mode.
 */
package app.actionable;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkLabel;
import app.bookmark.BookmarkSpinnerAdapter;
import app.bookmark.BookmarkStore;
import app.bookmark.DispatchClickListener;
import app.bookmark.GroupItem;
import app.bookmark.QueryTask;
import app.json.Dict;
import app.http.ViewUtils2;
import app.media.AppController;

// kind 0: holder is the origin guid, primary and secondary the title and URL fields.
// kind 1: holder is the folder spinner, primary its adapter, secondary the folder action type.
public final class ConfigurableItem implements PanelItem {
   public Object holder;
   public Object primary;
   public final int kind;
   public Object secondary;

   public ConfigurableItem() {
      this.kind = 0;
   }

   private void clearState() {
   }

   private void resetFields() {
   }

   @Override
   public final void onClose() {
      int kind = this.kind;
   }

   @Override
   public final View createView(Dict settings, ActionableFragment fragment) {
      // Stays null unless a folder is found in the settings or the fallback query supplies one.
      Long folderId = null;
      switch(this.kind) {
      case 0: {
         View view = ActionableType.DEFAULT_TYPE.inflateView(2131492896);
         TextView titleView = (EditText)view.findViewById(2131296936);
         this.primary = titleView;
         titleView.setText(ViewUtils2.getString(settings, "AT_TITLE", null));
         TextView urlView = (EditText)view.findViewById(2131296961);
         this.secondary = urlView;
         urlView.setText(ViewUtils2.getString(settings, "AT_URL", null));
         // Passes this item to DispatchClickListener kind 14, which gives it access to the fields
         // stored above.
         view.findViewById(2131296373).setOnClickListener(new DispatchClickListener(14, this));
         return view;
      }
      default: {
         // The spinner is built in code from the current activity rather than inflated.
         this.holder = new Spinner(ActionableType.DEFAULT_TYPE.currentActivity());
         BookmarkItem folder = FolderActionType.findFolder(settings);
         if(folder != null) {
            folderId = folder.id;
         }

         // With no folder in the settings, the id falls back to the GroupItem returned by
         // QueryTask kind 8, submitted to the database executor.
         if(folderId == null) {
            AppController controller = BookmarkDatabase.LOGGER;
            folderId = ((GroupItem)BookmarkStore.DATABASE.dbExecutor.submit(new QueryTask(BookmarkStore.DATABASE, 8)).takeValue()).id;
         }

         BookmarkSpinnerAdapter adapter = new BookmarkSpinnerAdapter(1);
         this.primary = adapter;
         Spinner spinner = (Spinner)this.holder;
         spinner.setAdapter(adapter);
         AppController controller = BookmarkDatabase.LOGGER;
         BookmarkItem selected = BookmarkStore.DATABASE.findById(folderId);
         // Only a group or a label can be shown selected; any other item, or none found, selects
         // position 0. Example: a GroupItem at adapter index 3 selects 3.
         spinner.setSelection(!(selected instanceof GroupItem) && !(selected instanceof BookmarkLabel) ? 0 : adapter.items.indexOf(selected));
         return (Spinner)this.holder;
      }
      }
   }

   @Override
   public final void saveSettings(Dict settings) {
      switch(this.kind) {
      case 0: {
         String originGuid = (String)this.holder;
         // Without an origin guid an empty string is stored, so AT_ORIGIN_GUID is always present
         // after saving in this mode.
         settings.putString("AT_ORIGIN_GUID", originGuid == null ? "" : originGuid);
         settings.putString("AT_TITLE", ((EditText)this.primary).getText().toString());
         settings.putString("AT_URL", ((EditText)this.secondary).getText().toString());
         return;
      }
      default: {
         int position = ((Spinner)this.holder).getSelectedItemPosition();
         // Spinner reports -1 when nothing is selected, and in that case the settings are left
         // unchanged.
         if(position >= 0) {
            // KEY_IS_GROUP is true only when the selected item's type name is exactly "group";
            // KEY_GUID gets that same item's guid.
            settings.putBoolean(ActionableType.KEY_IS_GROUP, ((BookmarkItem)((BookmarkSpinnerAdapter)this.primary).items.get(position)).getTypeName().equals("group"));
            settings.putString(ActionableType.KEY_GUID, ((BookmarkItem)((BookmarkSpinnerAdapter)this.primary).items.get(position)).guid);
         }

         return;
      }
      }
   }

   /**
    * The folder action type for this mode is kept in secondary.
    */
   public ConfigurableItem(FolderActionType type) {
      this.kind = 1;
      this.secondary = type;
   }
}

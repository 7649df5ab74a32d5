/*
 * Custom button that can render itself as a toolbar view. createView builds and caches an icon
 * view with click, long-press or touch handlers, and refreshFilter updates that cached view's icon
 * and tab colour. addPanelItems supplies the default button set. Because the view is cached in
 * viewHolder, the settings read by createView take effect only on its first successful call.
 */
package app.actionable;

import android.widget.FrameLayout;

import app.adblock.BackgroundTask;
import app.bookmark.ActionClickListener;
import app.browser.overlay.MultiLongClickHandler;
import app.json.Dict;
import app.json.DictArray;
import app.http.AppUtils;
import app.http.ViewUtils2;
import androidx.core.util.Pair;
import app.touch.TouchHandler;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.tab.TabManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class PanelActionable extends AbstractActionable {
   /**
    * Same length as modeIds, whose values run 1 to 3.
    */
   public static final List labelIds;
   public static final List modeIds;
   public static final List altLabelIds;
   public static final List altModeIds;
   public static final int iconSizePx;
   public Pair viewHolder;

   static {
      Integer label = Integer.valueOf(2131820787);
      Integer sharedLabel = Integer.valueOf(2131820784);
      Integer lastLabel = Integer.valueOf(2131820791);
      labelIds = Arrays.asList(new Integer[]{label, sharedLabel, lastLabel});
      Integer var0 = Integer.valueOf(1);
      Integer var1 = Integer.valueOf(2);
      Integer var2 = Integer.valueOf(3);
      modeIds = Arrays.asList(new Integer[]{var0, var1, var2});
      // The alternative lists reuse the second and third labels and the same mode values; only the
      // first label differs.
      altLabelIds = Arrays.asList(new Integer[]{Integer.valueOf(2131820785), sharedLabel, lastLabel});
      altModeIds = Arrays.asList(new Integer[]{var0, var1, var2});
      // Icon width and height for created views: 24dp converted to pixels once, at class load.
      iconSizePx = AppUtils.dpToPx(24);
   }

   public PanelActionable(ActionableType type) {
      super(type);
   }

   /**
    * Builds the default set in order. First comes a 4 by 3 panel whose twelve cells exactly fill
    * the grid. Tablets then get standalone back and forward buttons. A fullscreen button with its
    * own layout values follows, and the tab bar entry comes last.
    */
   public static void addPanelItems(LinkedList list) {
      PanelBase panel = new PanelActionable(ActionableType.PANEL);
      DictArray cells = new DictArray();
      panel.settings.put("CELLS", cells);
      panel.settings.putNumber("X_NUM", 4);
      panel.settings.putNumber("Y_NUM", 3);
      BackActionType back = ActionableType.BACK;
      cells.add((new CustomButtonData(back)).settings);
      ForwardActionType forward = ActionableType.FORWARD;
      cells.add((new CustomButtonData(forward)).settings);
      cells.add((new CustomButtonData(ActionableType.OPEN_TAB_GROUP_VIEW)).settings);
      cells.add((new CustomButtonData(ActionableType.WEB_SEARCH)).settings);
      cells.add((new CustomButtonData(ActionableType.TEXT_ENCODING)).settings);
      cells.add((new CustomButtonData(ActionableType.SHARE)).settings);
      FullscreenActionType fullscreen = ActionableType.FULLSCREEN;
      cells.add((new CustomButtonData(fullscreen)).settings);
      cells.add((new CustomButtonData(ActionableType.FIND_TEXT)).settings);
      cells.add((new CustomButtonData(ActionableType.SWITCH_UA)).settings);
      cells.add((new CustomButtonData(ActionableType.RESTORE_TAB)).settings);
      cells.add((new CustomButtonData(ActionableType.NEW_TAB)).settings);
      cells.add((new CustomButtonData(ActionableType.EXIT_APP)).settings);
      list.add(panel);
      if(AppUtils.isTablet()) {
         list.add(new PanelActionable(back));
         list.add(new PanelActionable(forward));
      }

      PanelBase fullscreenButton = new PanelActionable(fullscreen);
      fullscreenButton.settings.putNumber("CB_LAYOUT_TB", 3);
      fullscreenButton.settings.putNumber("CB_LAYOUT_FS", 2);
      list.add(fullscreenButton);
      list.add(new PanelActionable(ActionableType._TAB_BAR));
   }

   @Override
   public final void onShown() {
      // Entries without a type have nothing to refresh; passing true leaves the current colour
      // filter in place.
      if(!this.hasType()) {
         return;
      }

      this.refreshFilter(true);
   }

   public final FrameLayout createView(boolean primaryBackground, boolean left, BackgroundTask task) {
      Pair holder = this.viewHolder;
      // A cached view is returned as it is, so later calls ignore primaryBackground, left and
      // task.
      if(holder != null) {
         return (FrameLayout)holder.first;
      } else if(!ViewUtils2.getBoolean(this.settings, "CB_ENABLED", true)) {
         return null;
      } else {
         Dict settings = this.settings;
         // The side is stored in the settings themselves, so the value chosen on first creation
         // persists with them.
         settings.putBoolean("CB_LEFT", Boolean.valueOf(left));
         ActionableType type = this.type;
         this.viewHolder = type.createButtonView(settings, null, iconSizePx, iconSizePx);
         ((FrameLayout)this.viewHolder.first).setBackgroundResource(primaryBackground?2131230910:2131230911);
         ((FrameLayout)this.viewHolder.first).setOnClickListener(new ActionClickListener(this, task, 10, false));
         Dict parent = this.settings;
         Dict altSettings = ViewUtils2.getDict("AA_ALT_ACTION", parent);
         // A missing alternative-settings dict is created empty and stored, so later edits find an
         // AA_ALT_ACTION dict in place.
         if(altSettings == null && parent != null) {
            altSettings = new Dict();
            parent.put("AA_ALT_ACTION", altSettings);
         }

         // A long press runs the alternative action when one is configured.
         PanelBase altAction = new PanelBase(altSettings);
         // A configured alternative action takes precedence: a touch-type button gets its touch
         // handler only when the alternative action has no type.
         if(altAction.hasType()) {
            ((FrameLayout)this.viewHolder.first).setOnLongClickListener(new MultiLongClickHandler(this, 5, task));
         } else if(type instanceof TouchActionType) {
            ((FrameLayout)this.viewHolder.first).setOnTouchListener(new TouchHandler(1));
         }

         // The tab colour is applied only when a TabManager instance exists at creation time.
         if(TabManager.instance != null && type.usesTabColor()) {
            TabManager manager = TabManager.instance;
            ((FilteredImageView)this.viewHolder.second).setDefaultColorFilter(manager.activeGroup.getColor());
         }

         return (FrameLayout)this.viewHolder.first;
      }
   }

   public final boolean isTabBar() {
      // Identity comparison with the shared _TAB_BAR instance.
      TabBarActionType tabBar = ActionableType._TAB_BAR;
      return this.type == tabBar;
   }

   public final void refreshFilter(boolean skipColorFilter) {
      Pair holder = this.viewHolder;
      // Before createView has built a view there is nothing to update, so the call does nothing.
      if(holder != null) {
         ActionableType type = this.type;
         FrameLayout container = (FrameLayout)holder.first;
         FilteredImageView icon = (FilteredImageView)holder.second;
         type.updateIcon(this.settings, false, icon);
         if(!skipColorFilter && TabManager.instance != null && type.usesTabColor()) {
            TabManager manager = TabManager.instance;
            ((FilteredImageView)this.viewHolder.second).setDefaultColorFilter(manager.activeGroup.getColor());
         }
      }

   }

   public PanelActionable(Dict settings) {
      super(settings);
   }
}

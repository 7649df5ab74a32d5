/*
 * Serializable factory passed in fragment arguments under KEY_INHERITOR. By kind, it decides which
 * actionable class the editor builds, which types it accepts, and which extra editor items appear
 * before the type's own items. Both createActionable overloads map kinds the same way, one from a
 * type and one from stored settings.
 */
package app.actionable;

import java.io.Serializable;
import java.util.LinkedList;

import app.json.Dict;

// kind 0 builds plain actionables, 1 panel actionables, anything else custom buttons.
public final class ActionableFactory implements Serializable {
   public final int kind;

   public ActionableFactory(int kind) {
      this.kind = kind;
   }

   private void addDefaultItems(LinkedList list) {
   }

   public final PanelBase createActionable(ActionableType type) {
      switch(this.kind) {
      case 0:
         return new PanelBase(type);
      case 1:
         return new PanelActionable(type);
      default:
         return new CustomButtonData(type);
      }
   }

   public final PanelBase createActionable(Dict settings) {
      switch(this.kind) {
      case 0:
         return new PanelBase(settings);
      case 1:
         return new PanelActionable(settings);
      default:
         return new CustomButtonData(settings);
      }
   }

   /**
    * Only the custom-button kind rejects anything: asking it about PANEL returns false, while
    * kinds 0 and 1 accept every type.
    */
   public final boolean isSupported(ActionableType type) {
      switch(this.kind) {
      case 0:
         return true;
      case 1:
         return true;
      default:
         return type != ActionableType.PANEL;
      }
   }

   /**
    * ActionableFragment calls this before the type's addItems, so items added here are placed
    * above the type's own items.
    */
   public final void populateItems(LinkedList list) {
      switch(this.kind) {
      case 0:
         break;
      case 1:
         list.add(new ButtonActionItem());
         list.add(new SettingItem(2));
         break;
      default:
         list.add(new ButtonActionItem());
         list.add(new CheckBoxItem(1));
         return;
      }

   }
}

/*
 * Abstract PanelBase subclass whose constructors pass either a type or stored settings straight to
 * PanelBase.
 */
package app.actionable;

import app.json.Dict;

public abstract class AbstractActionable extends PanelBase {
   public AbstractActionable(ActionableType type) {
      super(type);
   }

   public AbstractActionable(Dict settings) {
      super(settings);
   }
}

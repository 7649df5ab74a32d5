/*
 * A list item holding a label and a value with no icon. kind 0 comes from the MatchMode
 * constructor; kind 1 from the no-argument one, which leaves label and value null for the caller
 * to set. getValue casts to MatchMode for kind 0 and to String otherwise, so a kind-1 value must
 * be a String.
 */
package app.settings;

import android.graphics.drawable.Drawable;

import app.http.ListItem;

public final class LabeledItem extends ListItem {
  public final int kind;

  public String label;

  public Object value;

  public LabeledItem() {
    kind = 1;
  }

  public LabeledItem(MatchMode value, String label) {
    kind = 0;
    this.value = value;
    this.label = label;
  }

  @Override
  public final String getTitle() {
    switch (kind) {
      case 0:
        return label;
      default:
        return label;
    }
  }

  @Override
  public final Drawable getIcon() {
    switch (kind) {
      case 0:
        return null;
      default:
        return null;
    }
  }

  @Override
  public final Object getValue() {
    switch (kind) {
      case 0:
        return (MatchMode) value;
      default:
        return (String) value;
    }
  }
}

/*
 * An ordered list of JSON entries; add appends, and null items are written as null.
 */
package app.json;

import java.util.ArrayList;

/** A JSON array. */
public class DictArray extends JsonEntry {

    public final ArrayList<JsonEntry> items = new ArrayList<>();

    public DictArray() {
    }

    public void add(final JsonEntry item) {
        this.items.add(item);
    }
}

/*
 * Runs as a Callable that reads every script element in an ExtensionStore. It returns the elements
 * either as the list of ToggleState records or, in any other mode, as map text keyed by gallery
 * id.
 */
package userscript;

import app.json.Dict;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ElementListProvider implements Callable {
    public final int mode;
    public final ExtensionStore store;


    // mode=0: get all elements
    // otherwise: map of gallery id to version and enabled state, as text
    public ElementListProvider(ExtensionStore database2, int i) {
        this.mode = i;
        this.store = database2;
    }


    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.mode) {
            case 0:
                return ExtensionStore.queryAll(this.store);
            default:
                Dict dict = new Dict();
                // Elements with a null gallery id are skipped. The gallery_id column is UNIQUE, so
                // the non-null keys never collide. Each value holds that element's version and
                // enabled flag.
                for (ToggleState element : (ArrayList<ToggleState>) ExtensionStore.queryAll(this.store)) {
                    String str = element.galleryId;
                    if (str != null) {
                        Dict dict2 = new Dict();
                        dict2.putString("version", element.version);
                        dict2.putBoolean("enabled", element.enabled);
                        dict.put(str, dict2);
                    }
                }
                // The map is turned into text here, so callers in the non-zero mode receive a
                // String and not a Dict.
                return dict.toString();
        }
    }
}

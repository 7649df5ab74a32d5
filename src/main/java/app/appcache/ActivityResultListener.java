/*
 * Routes an activity result back to the object that started the request, and the kind set at
 * construction chooses how it is handled. Kind 0 expects a DocumentTreePicker as target. An
 * accepted tree selection goes to the picker's callback, and its URI string is saved so the next
 * picker can open there. Any other kind expects a WebSearchClickListener: recognized phrases are
 * joined into one query, a web search is opened and the listener's activity is finished. Results
 * whose request code or result code do not match are dropped without any callback.
 */
package app.appcache;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.media.Constants;
import app.media.RequestResultListener;

import com.seldetra.sleipnir.websearch.WebSearchActivity;

import app.search.WebSearchClickListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityResultListener implements RequestResultListener {
    /**
     * Chooses the branch in onResult: 0 is the tree picker and every other value is speech input.
     */
    public final int kind;
    /**
     * Cast to DocumentTreePicker or WebSearchClickListener according to kind, so the pair given to
     * the constructor must agree or the cast fails.
     */
    public final Object target;

    public ActivityResultListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(int requestCode, int resultCode, Intent data) {
        switch (kind) {
            case 0: {
                // -1 is Activity.RESULT_OK, so a cancelled picker leaves the callback uncalled and
                // the saved URI unchanged.
                if (requestCode == DocumentTreePicker.REQUEST_CODE && resultCode == -1) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        DocumentTreePicker picker = (DocumentTreePicker) target;
                        picker.callback.onResult(uri);
                        String value = uri.toString();
                        // Saved after the callback runs; DocumentTreePicker reads this value back
                        // as the starting location of its next picker.
                        Constants.defaultInstance.lastTreeUri.setValue(value);
                    }
                }
                break;
            }
            default: {
                // speech recognition result
                if (requestCode == 208 && resultCode == -1) {
                    ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                    if (results != null) {
                        StringBuilder query = new StringBuilder();
                        Iterator<String> it = results.iterator();
                        // Separators go only between elements. For example, results "open" and
                        // "maps" give "open maps", and an empty list gives an empty string, so no
                        // search is opened.
                        boolean first = it.hasNext();
                        if (first) {
                            while (true) {
                                query.append((CharSequence) it.next());
                                first = it.hasNext();
                                if (!first) break;
                                query.append((CharSequence) " ");
                            }
                        }
                        String speech = query.toString();
                        if (!TextUtils.isEmpty(speech)) {
                            speech = speech.trim();
                        }
                        // Checked again after trimming so that speech made only of whitespace,
                        // which trims to empty, opens no search.
                        if (!TextUtils.isEmpty(speech)) {
                            WebSearchActivity.open(speech, false, false);
                            WebSearchClickListener l = (WebSearchClickListener) target;
                            WebSearchActivity act = l.activity;
                            // The search activity is closed only after the new search has been
                            // opened.
                            act.finish();
                        }
                    }
                }
                break;
            }
        }
    }
}

/*
 * Opens the system document-tree picker when a dialog button is clicked. The picker starts at the
 * last tree URI that ActivityResultListener saved, if that value parses, and shows a prompt taken
 * from the string resource passed as kind. An ActivityResultListener is registered under the
 * request code on the current activity before the picker starts, so the chosen tree reaches the
 * callback.
 */
package app.appcache;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.http.AppUtils;
import app.media.BaseActivity;
import app.media.Constants;

public final class DocumentTreePicker implements DialogInterface.OnClickListener {
    /**
     * Used as a string resource id for the picker prompt, not as a branch selector.
     */
    public final int kind;
    public final app.http.ResultCallback callback;

    public DocumentTreePicker(int kind, app.http.ResultCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        String persisted = Constants.defaultInstance.lastTreeUri.getValue();
        Uri parsed = null;
        if (!TextUtils.isEmpty(persisted)) {
            // If parsing fails, parsed stays null and the picker opens at its default location
            // instead of throwing.
            try {
                parsed = Uri.parse(persisted);
            } catch (Exception e) {
                // ignore
            }
        }
        if (parsed != null) {
            intent.putExtra("android.provider.extra.INITIAL_URI", parsed);
        }
        Context context = AppUtils.appContext;
        String prompt = context.getString(kind);
        intent.putExtra("android.provider.extra.PROMPT", prompt);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        BaseActivity ctx = BackupManager.logger.currentActivity();
        ActivityResultListener listener = new ActivityResultListener(0, this);
        // Registered before startActivityForResult so the listener is already in the map when the
        // result comes back under the same code.
        ctx.pendingResults.put(REQUEST_CODE, listener);
        ctx.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Shared with ActivityResultListener, which handles the tree result only when it carries this
     * code.
     */
    static final int REQUEST_CODE = 1021;
}

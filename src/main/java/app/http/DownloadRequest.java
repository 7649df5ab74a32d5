package app.http;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

import app.bookmark.DialogResultHandler;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import app.media.Constants;
import com.seldetra.sleipnir.R;

/**
 * A download that waits for the user to confirm its name and folder. Constructing one starts it
 * right away when the user chose not to be asked, else shows the dialog; its OK
 * (DialogResultHandler 2) saves the choices and starts the download.
 */
public final class DownloadRequest {
    public final Activity activity;
    /** The folder the file goes to; the folder picker changes it. */
    public File file;
    public final String fileName;
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimeType;

    /**
     * file is the proposed file, its folder included.
     */
    public DownloadRequest(Activity activity, File file, String url, String userAgent, String contentDisposition, String mimeType) {
        this.activity = activity;
        this.file = file.getParentFile();
        this.fileName = file.getName();
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        if (Constants.defaultInstance.askDownloadLocation.getValue()) {
            retry();
        } else {
            ViewUtils2.startDownload(activity, file, url, userAgent, contentDisposition, mimeType);
        }
    }

    /**
     * Shows the dialog with the proposed name; the folder is the last one chosen.
     */
    public final void retry() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtils.dpToPx(20);
        layout.setPadding(padding, padding, padding, 0);

        EditText nameView = new EditText(activity);
        nameView.setSingleLine();
        nameView.setText(fileName);
        layout.addView(nameView, ViewUtils2.wrapParams());

        // Mode 0 opens the folder picker; mode 1 goes back to the storage root.
        Button folderButton = new Button(activity);
        folderButton.setText(file.getAbsolutePath());
        folderButton.setOnClickListener(new PathPickerClickListener(this, folderButton, 0));
        layout.addView(folderButton, ViewUtils2.wrapParams());
        Button rootButton = new Button(activity);
        rootButton.setText(R.string.download_storage_root);
        rootButton.setOnClickListener(new PathPickerClickListener(this, folderButton, 1));
        layout.addView(rootButton, ViewUtils2.wrapParams());

        CheckBox dontAsk = new CheckBox(activity);
        dontAsk.setText(R.string.download_dont_ask_again);
        layout.addView(dontAsk, ViewUtils2.wrapParams());

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.download_save_title);
        ((AlertParams) builder.params).view = layout;
        builder.setPositiveButton(android.R.string.ok, new DialogResultHandler(this, nameView, dontAsk, 2));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}

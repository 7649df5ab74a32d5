/*
 * Handles dialog clicks for four jobs, chosen by action, with state, view and extra cast per job.
 * Action 0 checks a typed group name and saves the group. Action 1 blanks a Dict's name and URL,
 * then saves through DalvaTraManager. Action 2 starts a download into the request's chosen
 * directory. Any other action takes the directory shown in a file list.
 */
package app.bookmark;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Objects;

import app.dialog.AlertDialogBuilder;
import app.appcache.DialogActionListener;
import app.http.FileListAdapter;
import app.http.ViewUtils2;
import app.media.Constants;
import app.dalvatra.DalvaTraManager;
import app.dialog.AlertParams;
import app.json.Dict;
import app.http.DownloadRequest;

public final class DialogResultHandler implements DialogInterface.OnClickListener
{
	public final Object state;
	public final Object view;
	public final Object extra;
	public final int action;

	public DialogResultHandler(Object state, Object view, Object extra, int action)
	{
		this.action = action;
		this.state  = state;
		this.view   = view;
		this.extra  = extra;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Object state, view, extra;
		state = this.state;
		view  = this.view;
		extra = this.extra;
		switch (action)
		{
		case 0:
			String labelName = ((EditText)view).getText().toString();
			BookmarkDatabase store = BookmarkStore.DATABASE;
			// Looks up a group with the typed name on the database executor; takeValue blocks
			// until the answer arrives.
			GroupItem existingLabel = (GroupItem)store.dbExecutor
					.submit(new ConfirmClickListener(store, labelName, 0))
					.takeValue();
			GroupItem lbl = (GroupItem)state;
			int errorId;
			// Empty name is an error; a name that is unused, or held by this same group (same id),
			// is saved; anything else is a duplicate error. Example: renaming group 5 to its
			// current name finds group 5 and passes.
			if (labelName.length() == 0) {
				errorId = 2131820868;
			} else if (existingLabel == null || Objects.equals(existingLabel.id, lbl.id)) {
				lbl.name = labelName;
				// The parent becomes the root group from getLabelsAsync, so a group saved here
				// sits directly under the root.
				lbl.parentId = ((GroupItem)store.getLabelsAsync().takeValue()).id;
				lbl.saveWithCallback(true, null);
				Runnable doAfter = (Runnable)extra;
				if (doAfter != null) doAfter.run();
				// Returning here skips the error dialog below.
				return;
			} else errorId = 2131820967;
			AlertDialogBuilder errDlg = new AlertDialogBuilder(BookmarkItem.inflater.currentActivity());
			errDlg.setTitle(2131820869);
			errDlg.setMessage(errorId);
			// OK on the error dialog goes to DialogActionListener code 2 with this handler.
			errDlg.setPositiveButton(android.R.string.ok,
					new DialogActionListener(2, this));
			errDlg.show();
			break;

		case 1:
			Dict q = (Dict)view;
			q.putString("name", "");
			q.putString("url", "");
			DalvaTraManager ed = (DalvaTraManager)state;
			ed.padRows();
			ed.save();
			((Runnable)extra).run();
			break;

		case 2:
			EditText editText = (EditText)view;
			int typedLen = editText.getText().length();
			DownloadRequest c = (DownloadRequest)state;
			// An empty file name retries the request and changes no settings.
			if (typedLen == 0) {
				c.retry();
				break;
			}
			// A checked box turns off asking for a location; the current directory becomes the
			// default download directory.
			Constants.defaultInstance.askDownloadLocation.setValue(!((android.widget.CheckBox)extra).isChecked());
			Constants.defaultInstance.downloadDirectory.setValue(((File)c.file).getPath());
			ViewUtils2.startDownload((Activity)c.activity,
					new File((File)c.file, editText.getText().toString()),
					(String)c.url, (String)c.userAgent, (String)c.contentDisposition, (String)c.mimeType);
			break;

		default:
			File selFile = ((FileListAdapter)((ListView)view).getAdapter()).directory;
			// Only a writable directory is kept in file and shown on the button; otherwise
			// nothing changes and an error dialog appears.
			if (ViewUtils2.isWritableDirectory(selFile) == true) {
				((DownloadRequest)state).file = selFile;
				String fileName = selFile.getAbsolutePath();
				((Button)extra).setText(fileName);
			} else {
				AlertDialogBuilder noAccess = new AlertDialogBuilder((Activity)((DownloadRequest)state).activity);
				((AlertParams)noAccess.params).message = "error";
				noAccess.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)null);
				noAccess.show();
			}
			break;
		}
	}
}

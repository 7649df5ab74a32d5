/*
 * Handles a dialog button click by switching on action, casting target and payload to whatever
 * that action needs. Actions 0 to 2 open confirmation dialogs whose OK button gets a
 * DialogActionListener holding this object and code 1, 3 or 7. The other actions do the work
 * directly: apply label check changes, check the typed password before starting account removal,
 * or start a permission wait. They can also store a preference string, confirm a suggestion panel,
 * return a choice entry, or remove a custom button.
 */
package app.bookmark;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.dialog.AlertDialogBuilder;
import app.actionable.CustomButtonAdapter;
import app.actionable.CustomButtonListFragment;
import app.actionable.PanelActionable;
import app.actionable.PanelBase;
import app.appcache.DialogActionListener;
import app.favicon.GroupedActionRunnable;
import app.feed.ResultCallback;
import app.http.ViewUtils2;
import app.media.Constants;
import app.pass.settings.PassEditAccountClickListener;
import app.search.SuggestionPanel;
import app.ui.TabStack;
import app.tasks.DialogDismissListener;
import app.sync.SyncSession;
import userscript.ExtensionStore;
import userscript.ExtensionStoreHolder;
import userscript.PermissionWaitTask;
import userscript.ToggleState;

public final class DialogClickAction implements DialogInterface.OnClickListener
{
	/**
	 * Untyped on purpose of dispatch: a constructor argument that doesn't match the action fails
	 * with ClassCastException only when clicked.
	 */
	public final Object target;
	public final Object payload;
	public final int action;

	public DialogClickAction(Object target, int action, Object payload)
	{
		this.action  = action;
		this.target  = target;
		this.payload = payload;
	}

	/**
	 * Always selects action 6, which stores target under the key payload in the app's settings when clicked.
	 */
	public DialogClickAction(String payload, String target)
	{
		this.action  = 6;
		this.payload = payload;
		this.target  = target;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int which)
	{
		Object target, payload;
		target  = this.target;
		payload = this.payload;
		switch (action)
		{
		// The confirmation dialogs open on BookmarkItem.inflater's current activity; cancel just
		// closes them.
		case 0:
			AlertDialogBuilder confirm = new AlertDialogBuilder(BookmarkItem.inflater.currentActivity());
			confirm.setMessage(2131820796);
			confirm.setPositiveButton(android.R.string.ok, new DialogActionListener(1, this));
			confirm.setNegativeButton(android.R.string.cancel, null);
			confirm.show();
			break;

		case 1:
			AlertDialogBuilder groupConfirm = new AlertDialogBuilder(BookmarkItem.inflater.currentActivity());
			groupConfirm.setMessage(2131820799);
			groupConfirm.setPositiveButton(android.R.string.ok, new DialogActionListener(3, this));
			groupConfirm.setNegativeButton(android.R.string.cancel, null);
			groupConfirm.show();
			break;

		case 2:
			AlertDialogBuilder builder = new AlertDialogBuilder(BookmarkItem.inflater.currentActivity());
			builder.setMessage(2131820798);
			builder.setPositiveButton(android.R.string.ok, new DialogActionListener(7, this));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
			break;

		case 3:
			// Only rows with a non-null check state that differs from the initial state are
			// applied to every selected item; unchanged rows are skipped.
			for (int i = 0; i < ((BookmarkSelectAdapter)payload).items.size(); i++) {
				if (((BookmarkSelectAdapter)payload).checkStates.get(i) == null) continue;
				if (((BookmarkSelectAdapter)payload).checkStates.get(i) != ((BookmarkSelectAdapter)payload).initialStates.get(i)) {
					BookmarkItem label = (BookmarkLabel)((BookmarkSelectAdapter)payload).items.get(i);
					if (((Boolean)((BookmarkSelectAdapter)payload).checkStates.get(i)).booleanValue())
						for (ListItem item : ((BookmarkSelectAdapter)payload).selectedIds) item.removeChild(label.id);
					else
						for (ListItem item : ((BookmarkSelectAdapter)payload).selectedIds) item.attachTo(label.id);
				}
			}
			((EditActionListener)target).activity.adapter.reload();
			break;

		case 4:
			// The trimmed text must equal the client's stored password exactly; a match starts
			// AccountTask with this object, which selects its removal mode.
			String accountName = ((EditText)((View)payload).findViewById(2131296751)).getText().toString().trim();
			if (accountName.equals(SyncSession.client.password))
				new AccountTask(this).execute(2);
			else {
				AlertDialogBuilder confirm2 = new AlertDialogBuilder(((PassEditAccountClickListener)((DialogActionListener)target).payload).activity);
				confirm2.setTitle(2131820869);
				confirm2.setMessage(2131821169);
				confirm2.setPositiveButton(2131820716, (DialogInterface.OnClickListener)null);
				confirm2.show();
			}
			break;

		case 5:
			ExtensionStore store = ExtensionStoreHolder.instance;
			ToggleState toggle = (ToggleState)target;
			// Waits for the toggle's latest URL and name; when done, GroupedActionRunnable code 9
			// runs with this object.
			new PermissionWaitTask(store, toggle.latestUrl, toggle.name,
					new GroupedActionRunnable(9, this)).execute(new Void[0]);
			break;

		case 6:
			// Used by the two-String constructor: payload is the key and target the value; a null
			// key writes nothing, and apply saves asynchronously.
			if (payload != null)
				Constants.defaultInstance.preferences.edit().putString((String)payload, (String)target).apply();
			break;

		case 7:
			((SuggestionPanel)target).confirmed = true;
			// The panel flag and the stored setting are both set before the payload Runnable is
			// posted.
			Constants.defaultInstance.confirmSetting.setValue(true);
			ViewUtils2.post((Runnable)payload);
			break;

		case 8:
			((ViewUtils2)payload).onResult(((ChoiceDialog)target).entry);
			break;

		// The custom button fragment sits behind target.target.target. The entry's type is
		// released if present, the entry removed, the list marked dirty and its adapter refreshed.
		default:
			PanelBase prefEntry = (PanelActionable)payload;
			if (prefEntry.type != null)
				prefEntry.type.release();
			((CustomButtonListFragment)((ResultCallback)((ItemLongClickHandler)target).target).target).buttons.remove(prefEntry);
			CustomButtonListFragment cbLink = (CustomButtonListFragment)((ResultCallback)((ItemLongClickHandler)target).target).target;
			cbLink.dirty = true;
			((CustomButtonAdapter)cbLink.listView.getAdapter()).notifyDataSetChanged();
			break;
		}
	}
}

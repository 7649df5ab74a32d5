/*
 * Handles the confirm click of a label edit dialog. It reads the typed name and asks the bookmark
 * database for a label that already carries that name. If the name is empty or belongs to a
 * different label, it shows an alert instead of saving. Otherwise it copies the name, the type
 * spinner position and the group picked in modeSpinner into item, saves it and runs the optional
 * onSaved callback.
 */
package app.bookmark;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Objects;

import app.appcache.DialogActionListener;
import app.dialog.AlertDialogBuilder;
import app.media.AppController;

public final class ItemEditListener implements DialogInterface.OnClickListener {
	public final BookmarkLabel item;
	public final EditText nameInput;
	public final Spinner typeSpinner;
	public final MultiTypeAdapter optionAdapter;
	public final Spinner modeSpinner;
	public final Runnable onSaved;
	
	public ItemEditListener(BookmarkLabel item, EditText nameInput, Spinner typeSpinner, MultiTypeAdapter optionAdapter, Spinner modeSpinner, Runnable onSaved) {
		this.item = item;
		this.nameInput = nameInput;
		this.typeSpinner = typeSpinner;
		this.optionAdapter = optionAdapter;
		this.modeSpinner = modeSpinner;
		this.onSaved = onSaved;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CharSequence cs = this.nameInput.getText();
		String newName = cs.toString();
		AppController logger = BookmarkDatabase.LOGGER;
		BookmarkDatabase db = BookmarkStore.DATABASE;
		// The name lookup runs before the empty check, so it is submitted even for an empty name.
		// Its result is read as the label already using newName, or null when none does.
		BookmarkItem dbItem = (BookmarkLabel)db.dbExecutor.submit(new ConfirmClickListener(db, newName, 1)).takeValue();
		if (newName.length() == 0) {
			AlertDialogBuilder builder = new AlertDialogBuilder(BookmarkItem.inflater.currentActivity());
			builder.setTitle(2131820869);
			builder.setMessage(2131820868);
			builder.setPositiveButton(17039370, new DialogActionListener(6, this));
			builder.show();
		} else {
			// A label with the same name may only be the one being edited
			if (dbItem != null && !Objects.equals(dbItem.id, this.item.id)) {
				AlertDialogBuilder builder = new AlertDialogBuilder(BookmarkItem.inflater.currentActivity());
				builder.setTitle(2131820869);
				builder.setMessage(2131820969);
				builder.setPositiveButton(17039370, new DialogActionListener(6, this));
				builder.show();
			} else {
				this.item.name = newName;
				// The type spinner position is stored directly as sortKey, so the spinner entries
				// must follow sortKey order.
				int sortKey = this.typeSpinner.getSelectedItemPosition();
				this.item.sortKey = sortKey;
				int selectedPosition = this.modeSpinner.getSelectedItemPosition();
				// modeSpinner positions index optionAdapter.items, which must hold GroupItem
				// entries for this cast to succeed.
				GroupItem selectedGroup = (GroupItem)this.optionAdapter.items.get(selectedPosition);
				this.item.parentId = selectedGroup.id;
				this.item.saveAsync(true);
				if (this.onSaved != null) {
					this.onSaved.run();
				}
			}
		}
	}
}

/*
 * Handles clicks in a group-editing screen, with the constructor's int choosing one of three
 * actions. Mode 0 creates a new entry: for the built-in labels group it offers two choices in a
 * menu, and otherwise it opens the edit dialog of a new label. Mode 1 lists every group in a
 * dialog with one row per group. Any other mode asks for confirmation, and a DialogActionListener
 * handles OK.
 */
package app.bookmark;

import android.app.Activity;
import android.view.View;

import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;

import app.adblock.BackgroundTask;
import app.appcache.DialogActionListener;
import app.appcache.ResultCallback;
import app.autofill.ItemAdapter;
import app.menu.ActivityWrapper;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import app.font.ActionMenuDialog;
import app.ui.DispatchRunnable;

import java.util.ArrayList;

public final class EditInGroupClickListener implements View.OnClickListener {
	
	public final int mode;
	public final FenrirfsEditInGroupActivity activity;
	
	public EditInGroupClickListener(FenrirfsEditInGroupActivity activity, int i) {
		mode = i;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (mode) {
		case 0:
			final BookmarkItem group = activity.item;
			// One task instance is shared by both menu choices and by the label edit dialog; the
			// int given to each DeferredRunnable is what tells the choices apart.
			final BackgroundTask createAction = new BackgroundTask(6, this);
			ActivityWrapper aw = null;
			// Compared with the built-in labels group guid that createDefaults creates.
			if (group.guid.equals("{00000000-0000-0000-2000-000000000001}")) {
				ActionMenuDialog dialog = new ActionMenuDialog(activity, null);
				dialog.addItem(2131820744, new DeferredRunnable(createAction, 1), true);
				dialog.addItem(2131820743, new DeferredRunnable(createAction, 0), true);
				dialog.show();
			} else {
				BookmarkStore.DATABASE.newLabel().showEditDialog(createAction);
			}
			break;
		case 1:
			final ArrayList groups = GroupItem.collectGroups();
			// aw is first assigned here; mode 0 leaves it null and never uses it.
			aw = new ActivityWrapper((Activity) activity);
			// icons, paddings, labels and actions are matched by index, so each group must add
			// exactly one entry to all four lists.
			for (Object entry : groups) {
				BookmarkItem group2 = (GroupItem) entry;
				ResultCallback callback = new ResultCallback(2, group2);
				String label = group2.getTitle();
				DispatchRunnable action = new DispatchRunnable(this, group2, 6, false);
				((ArrayList) aw.icons).add(callback);
				((ArrayList) aw.paddings).add(Integer.valueOf(0));
				((ArrayList) aw.labels).add(label);
				((ArrayList) aw.actions).add(action);
			}
			AlertDialogBuilder builder = (AlertDialogBuilder) aw.builder;
			((AlertParams) builder.params).title = (String) aw.title;
			// The adapter draws rows from aw's parallel lists, and the listener runs the action at
			// the clicked index.
			builder.setAdapter(new ItemAdapter(1, aw), new DialogActionListener(28, aw));
			builder.show();
			break;
		default:
			AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
			dialog.setTitle(2131820795);
			// Cancel passes no listener, so only OK triggers any action.
			dialog.setPositiveButton(android.R.string.ok, new DialogActionListener(8, this));
			dialog.setNegativeButton(android.R.string.cancel, null);
			dialog.show();
		}
	}
}

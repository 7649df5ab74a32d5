/*
 * Keeps the custom button list in memory and in a JSON file in the app's files directory, under
 * ACTIONABLES. One background executor runs the task queued by the constructor and the backup
 * restore and validate calls. Those calls return the Boolean produced by their worker task.
 */
package app.actionable;

import android.content.ContentResolver;
import android.net.Uri;

import app.appcache.BackupFileHandler;
import app.autofill.BackgroundTask;
import app.autofill.UriCopyTask;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.media.AppController;
import app.menu.ContextMenuListener;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public final class CustomButtonStore implements BackupFileHandler {

	public static final AppController backgroundScheduler = AppController.INSTANCE;
	public final File file = new File(AppUtils.appContext.getFilesDir(), "custombutton.json");
	public final util.BackgroundExecutor worker = new util.BackgroundExecutor();
	public LinkedList buttons = new LinkedList();	// list of PanelActionable

	public CustomButtonStore() {
		worker.execute(new ContextMenuListener(17, this));
	}

	public static void saveToFile(CustomButtonStore store) {
		DictArray settings1 = new DictArray();
		Iterator iterator = store.buttons.iterator();
		while (iterator.hasNext()) {
			// Each button's settings dict is written in list order.
			settings1.add(((PanelActionable) iterator.next()).settings);
		}
		Dict settings = new Dict();
		settings.put("ACTIONABLES", settings1);
		ViewUtils2.writeDict(store.file, settings);
	}

	@Override
	public final String getName() {
		return "custombuttons";
	}

	@Override
	public final boolean restore(File file, ContentResolver resolver, Uri uri) {
		return (Boolean) worker.submit(new UriCopyTask(this, file, resolver, uri, 4)).takeValue();
	}

	@Override
	public final boolean validate(File file) {
		return (Boolean) worker.submit(new BackgroundTask(this, 13, file)).takeValue();
	}

	public final void load() {
		buttons.clear();
		DictArray array = ViewUtils2.getArray("ACTIONABLES", ViewUtils2.readJson(file));
		if (array == null) {
			// When getArray yields null, the defaults from addPanelItems fill the list.
			PanelActionable.addPanelItems(buttons);
			return;
		}
		boolean hasTabBar = false;
		for (int i = 0; i < array.items.size(); i += 1) {
			PanelActionable config = new PanelActionable(ViewUtils2.getDictAt(array, i));
			// Entries without a type are skipped, so they are not written by the next save.
			if (config.hasType()) {
				buttons.add(config);
				hasTabBar = hasTabBar || config.isTabBar();
			}
		}
		// a list without the tab bar button is replaced by the defaults
		if (!hasTabBar) {
			// A file with two typed entries, neither of them the tab bar, loads as the defaults
			// instead.
			buttons.clear();
			PanelActionable.addPanelItems(buttons);
		}
	}

}

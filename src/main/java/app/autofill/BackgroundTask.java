/*
 * Runs one storage job picked by kind, with argument1 as the store or database and argument2 as
 * the job's input, and returns the result as an Object for the caller to cast. Several jobs back
 * up a database by closing it, copying its file and reopening it. The others build an autofill
 * script for a URL, read bookmarks, labels, history, icons, extension elements and view-mode
 * rules, import a bookmark tree in one transaction, or save a button list.
 */
package app.autofill;

import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkLabel;
import app.bookmark.ListItem;
import app.bookmark.StringUtils;

import app.feed.FeedManager;

import app.gesture.MultiStore;

import app.history.HistoryDatabase;
import app.history.HistoryEntry;

import app.settings.ViewModeDatabase;
import app.settings.UserAgentRule;

import app.actionable.CustomButtonStore;
import app.actionable.PanelActionable;

import app.http.FileUtils;
import app.http.AppUtils;
import app.http.ViewUtils2;

import app.media.AppController;

import userscript.ExtensionStore;

import app.json.Dict;
import app.json.DictArray;
import app.json.ParseException;


import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Callable;

public final class BackgroundTask implements Callable {
    public final Object argument1;
    public final Object argument2;
    public final int kind;

    public BackgroundTask(Object context, int kind, Object argument) {
        this.kind = kind;
        this.argument1 = context;
        this.argument2 = argument;
    }

    @Override
    public final Object call() {
        Object retval = null;
        int index = 0;
        switch (kind) {

            case 0:

                AutofillStore context = (AutofillStore) argument1;
                // A missing store file returns false without calling copyFile; otherwise the
                // result of copyFile on the store file and the given file is returned.
                return context.storageFile.exists() && FileUtils.copyFile(context.storageFile, (File) argument2);

            case 1:
                // Builds a script that fills the page's inputs from the matching stored entries
                final AutofillStore context1 = (AutofillStore) argument1;
                // splitUrl splits the URL into three parts, matched in order against each entry's
                // scheme, authority and rest patterns. If it returns null, the task returns null.
                String[] uriSplit = AutofillStore.splitUrl((String) argument2);
                if (uriSplit != null) {
                    // The script collects all INPUT elements once. Each stored field then appends
                    // its own loop, and the closing "})();" is added only when some entry matched.
                    StringBuilder buffer = new StringBuilder("javascript:(function(){var inputs = document.getElementsByTagName('INPUT');");
                    boolean matchedAny1 = false;
                    // An entry is used only if it is enabled, with a missing flag counting as
                    // enabled. All three patterns must also match their whole URL part, since
                    // matches() needs a full match.
                    for (UrlEntry entry : context1.entries) {
                        if (ViewUtils2.getBoolean(entry.data, "enabled", true)) {
                            String typeStr = uriSplit[0];
                            String fieldPart = uriSplit[1];
                            String urlPart = uriSplit[2];
                            if (entry.schemePattern.matcher(typeStr).matches()) {
                                if (entry.authorityPattern.matcher(fieldPart).matches()) {
                                    if (entry.restPattern.matcher(urlPart).matches()) {
                                        // A matching entry with no "entries" array still sets
                                        // matchedAny1, so the script can end up only declaring
                                        // inputs.
                                        DictArray inputs = ViewUtils2.getArray("entries", entry.data);
                                        if (inputs != null) {
                                            for (int i2 = 0; i2 < inputs.items.size(); i2++) {
                                                Dict input = ViewUtils2.getDictAt(inputs, i2);
                                                String str4 = "";
                                                String typeStr2 = ViewUtils2.getString(input, "type", "");
                                                String name = ViewUtils2.getString(input, "name", "");
                                                // Backslashes are doubled before quotes are escaped
                                                // so the text stays inside the single-quoted
                                                // JavaScript literal. For example, it's becomes
                                                // it\'s; the other order would double the backslash
                                                // added for the quote.
                                                name = name.replace("\\", "\\\\").replace("'", "\\'");
                                                String action = ViewUtils2.getString(input, "action", "");
                                                action = action.replace("\\", "\\\\").replace("'", "\\'");
                                                String value = ViewUtils2.getString(input, "value", "");
                                                AppController context2 = AutofillStore.LOGGER;
                                                // Stored values are decrypted with the holder's
                                                // hash. A null result becomes "", so the field is
                                                // still set, to an empty value.
                                                String decryptedValue = AppUtils.decrypt(value, AutofillStoreHolder.instance.hash);
                                                if (decryptedValue == null) {
                                                    decryptedValue = "";
                                                }
                                                String finalValue;
                                                finalValue = decryptedValue.replace("\\", "\\\\").replace("'", "\\'");

                                                boolean checked = ViewUtils2.getBoolean(input, "checked", false);
                                                String str6 = checked ? "true" : "false";
                                                boolean isCheckOrRadio;
                                                // Checkboxes and radios are also matched on value
                                                // and are set through checked; other types have
                                                // their value assigned. For example, a radio with
                                                // value m and checked true adds v=='m' to the test
                                                // and sets e.checked=true.
                                                if (!"checkbox".equals(typeStr2)) {
                                                    if (!"radio".equals(typeStr2)) {
                                                        isCheckOrRadio = false;
                                                    } else {
                                                        isCheckOrRadio = true;
                                                    }
                                                } else {
                                                    isCheckOrRadio = true;
                                                }

                                                StringBuilder append = new StringBuilder("for(var i = 0; i < inputs.length; ++i) {  var e = inputs[i];  var t = (e.type||'').toLowerCase();  var n = (e.name||'');  var a = (e.form ? e.form.action||'' : '');  var v = (e.value||'');  if (      n=='").append(name).append("' &&      a=='").append(action).append("' &&");
                                                if (isCheckOrRadio) {
                                                    str4 = StringUtils.concat("      v=='", finalValue, "' &&");
                                                }
                                                buffer.append(append.append(str4).append("      t=='").append(typeStr2.replace("\\", "\\\\").replace("'", "\\'")).append("') {").append(isCheckOrRadio ? StringUtils.concat("    e.checked=", str6, ";") : StringUtils.concat("    e.value='", finalValue, "';")).append("  }}").toString());
                                            }
                                        }
                                        matchedAny1 = true;
                                    }
                                }
                            }
                        }
                    }
                    if (matchedAny1) {
                        return buffer.append("})();").toString();
                    }
                    retval = null;
                }
                return retval;

            case 2:
                return ((BookmarkDatabase) argument1).findById((Long) argument2);

            case 3:
                HashMap<Long, BookmarkLabel> labelsById;
                // An item without an id gets an empty map and no query is run.
                Long id =((ListItem)argument2).id;
                if (id == null) {
                    labelsById = new HashMap();
                } else {
                    BookmarkDatabase bookmarkDb = (BookmarkDatabase) argument1;
                    Cursor itemsWithLabel = bookmarkDb.database.query("label_item", BookmarkDatabase.LABEL_ITEM_COLUMNS, "item=?", new String[]{id.toString()}, null, null, null);
                    labelsById = new HashMap(itemsWithLabel.getCount());

                    while (itemsWithLabel.moveToNext()) {
                        Long labelId = null;
                        try {
                            // A row whose label column can't be read is skipped. Label ids already
                            // in the map, or ids that findById can't resolve, are skipped too, so
                            // each label appears once.
                            labelId = Long.valueOf(itemsWithLabel.getLong(itemsWithLabel.getColumnIndex("label")));
                        } catch (Exception e) {
                        }
                        if (labelId == null || labelsById.containsKey(labelId)) {
                            continue;
                        }
                        BookmarkLabel label = (BookmarkLabel) bookmarkDb.findById(labelId);
                        if (label == null) {
                            continue;
                        }
                        labelsById.put(labelId, label);
                    }
                    // The cursor is closed only after every row has been read.
                    itemsWithLabel.close();
                }
                return labelsById;

            case 4:

                Dict dict = (Dict) argument2;
                // A null tree returns false before any transaction begins.
                if (dict == null) {
                    return Boolean.FALSE;
                }
                Dict rootDict = dict;
                final BookmarkDatabase ctx2 = (BookmarkDatabase) argument1;
                // Table creation, defaults and the import all run in one transaction. It is marked
                // successful only after both roots import, so a ParseException or a failed child
                // import ends it without committing.
                ctx2.database.beginTransaction();
                try {
                    ctx2.createTables(ctx2.database, false);
                    ctx2.createDefaults();
                    Dict items = (Dict) rootDict.get("Items");
                    Dict structure = (Dict) rootDict.get("TreeStructures");
                    // If Items or TreeStructures is missing, nothing is imported, yet the tables
                    // and defaults still commit and true is returned.
                    if (items != null && structure != null) {
                        String[] rootIds = {"{00000000-0000-0000-2000-000000000001}", "{00000000-0000-0000-1000-000000000001}"};
                        // Each of the two fixed root ids is parsed from Items, and its children
                        // are imported under the new root's id. The first failure returns false.
                        for (; index < 2; index++) {
                            String rootId = rootIds[index];
                            BookmarkItem rootItem = ctx2.parseNode(rootId, null, (Dict) items.get(rootId));
                            if (!ctx2.importChildren((DictArray) structure.get(rootId), items, rootItem.id)) {
                                return Boolean.FALSE;
                            }
                        }
                    }
                    ctx2.database.setTransactionSuccessful();
                    retval = Boolean.TRUE;
                } catch (ParseException e) {
                    return Boolean.FALSE;
                } finally {
                    // endTransaction runs on every exit, including the early returns of false.
                    ctx2.database.endTransaction();
                }

                return retval;

            case 5:

                FeedManager feedManager = (FeedManager) argument1;
                String feedUrl = (String) argument2;
                // The result is true when at least one visited row has this URL; with index still
                // 0, no row gives false.
                Cursor cursor = feedManager.database.query("visited", new String[0], "url=?", new String[]{feedUrl}, null, null, null);
                int count = cursor.getCount();
                cursor.close();
                return count > 0 ? true : index != 0;

            case 6:

                HashMap<Long, Bitmap> iconMap = new HashMap();
                ArrayList<Long> iconIds = (ArrayList) argument2;
                // An empty id list returns an empty map without a query.
                if (iconIds.size() <= 0) {
                    return iconMap;
                }
                // The ids become an IN list; for example, [3, 7] gives the clause _id in (3,7).
                String idsString = TextUtils.join(",", iconIds.toArray());
                ExtensionStore extStore = (ExtensionStore) argument1;
                Cursor c2 = extStore.database.query("elements", ExtensionStore.idIconColumns, StringUtils.concat("_id in (", idsString, ")"), null, null, null, null);
                while (c2.moveToNext()) {
                    Long iconId = null;
                    try {
                        iconId = Long.valueOf(c2.getLong(0));
                    } catch (Exception e) {
                    }
                    Bitmap iconBitmap = null;
                    try {
                        iconBitmap = FileUtils.decodeBitmap(c2.getBlob(1));
                    } catch (Exception e) {
                    }
                    // Only rows whose icon blob decodes to a bitmap are put in the map.
                    if (iconBitmap != null) {
                        iconMap.put(iconId, iconBitmap);
                    }
                }
                c2.close();
                return iconMap;

            case 7:

                ExtensionStore extStore1 = (ExtensionStore) argument1;
                File dbFile = new File(extStore1.database.getPath());
                // The database is closed before its file is copied and reopened afterwards
                // whatever the copy returned.
                extStore1.database.close();
                File srcFile = (File) argument2;
                boolean copySuccess = FileUtils.copyFile(dbFile, srcFile);
                ExtensionStore.openDatabase(extStore1);
                return copySuccess;

            case 8:

                ExtensionStore extStore2 = (ExtensionStore) argument1;
                // The URL is bound twice, once per placeholder. An enabled element is returned
                // when some include glob matches the URL and no exclude glob does.
                Cursor c3 = extStore2.database.query("elements", ExtensionStore.elementColumns, "enabled!=0  AND _id     IN (SELECT element_id FROM id_include WHERE ? GLOB pattern) AND _id NOT IN (SELECT element_id FROM id_exclude WHERE ? GLOB pattern)", new String[]{(String) argument2, (String) argument2}, null, null, null);
                MultiStore kv3 = new MultiStore(c3);
                ArrayList elements = extStore2.readElements(kv3);
                // The cursor is closed through the MultiStore after the elements are read.
                kv3.closeCursor();
                return elements;

            case 9:

                HistoryDatabase historyDb = (HistoryDatabase) argument1;
                File histDbFile = new File(historyDb.database.getPath());
                // Same close, copy and reopen order as kind 7.
                historyDb.database.close();
                File histSrcFile = (File) argument2;
                boolean restored = FileUtils.copyFile(histDbFile, histSrcFile);
                HistoryDatabase.openDatabase(historyDb, null);
                return restored;

            case 10:

                HistoryEntry entry = (HistoryDatabase.find((HistoryDatabase) argument1, (String) argument2));
                if (entry != null) {
                    // Returns the found entry's value, or null when find gives no entry.
                    return entry.getValue();
                }
                return retval;

            case 11:

                ViewModeDatabase viewModeDb = (ViewModeDatabase) argument1;
                File viewModeDbFile = new File(viewModeDb.database.getPath());
                // Same close, copy and reopen order as kind 7.
                viewModeDb.database.close();
                File viewModeSrcFile = (File) argument2;
                boolean vmRestored = FileUtils.copyFile(viewModeDbFile, viewModeSrcFile);
                ViewModeDatabase.openDatabase(viewModeDb);
                return vmRestored;

            case 12:

                ViewModeDatabase viewModeStore = (ViewModeDatabase) argument1;
                // Because of score DESC and limit 1, only the highest-scoring enabled rule whose
                // glob matches the URL is read.
                Cursor c4 = viewModeStore.database.query("elements", ViewModeDatabase.columns, "? GLOB url_pattern AND enabled!=0", new String[]{(String) argument2}, null, null, "score DESC", "1");
                MultiStore kv4 = new MultiStore(c4);
                UserAgentRule[] rules = ViewModeDatabase.readEntries(viewModeStore, kv4);
                kv4.closeCursor();
                if (rules.length != 0) {
                    retval = rules[0];
                }
                // Without a stored rule, these sites get a built-in rule
                if (retval == null) {
                    String checkStr = (String) argument2;
                    char[] emptyBuf = FileUtils.CHARS;
                    // Each pattern accepts http or https, any subdomain prefix ending in a dot,
                    // and an optional path after the host. A host that only ends in the name
                    // without that dot does not match.
                    if (checkStr.matches("^https?:\\/\\/([^\\/]+\\.)?google\\.co\\.jp(\\/.*)?$") || checkStr.matches("^https?:\\/\\/([^\\/]+\\.)?google\\.com(\\/.*)?$") || checkStr.matches("^https?:\\/\\/([^\\/]+\\.)?youtube\\.com(\\/.*)?$")) {
                        AppController appController = UserAgentRule.appController;
                        return UserAgentRule.byUrl(AppUtils.getUserAgent(), true);
                    }
                }
                return retval;

            case 13:

                CustomButtonStore buttonStore = (CustomButtonStore) argument1;
                // A missing button file is written first so there is a file to copy.
                if (!buttonStore.file.exists()) {
                    CustomButtonStore.saveToFile(buttonStore);
                }
                File buttonSrcFile = (File) argument2;
                return FileUtils.copyFile(buttonStore.file, buttonSrcFile);

            default:

                LinkedList<PanelActionable> buttons = (LinkedList) argument2;
                CustomButtonStore storeSelf = (CustomButtonStore) argument1;
                // The given list replaces the store's buttons and is written to file; the task
                // then returns null.
                storeSelf.buttons = buttons;
                CustomButtonStore.saveToFile(storeSelf);
                return null;

        }

    }
}

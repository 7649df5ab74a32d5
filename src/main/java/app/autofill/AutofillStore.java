/*
 * Keeps the autofill entries in memory and persists them as JSON in autofill.json under the app's
 * files directory. load replaces the list with the object items of the file's "elements" array and
 * keeps or creates a hash. save writes the version, the hash and every entry back in list order,
 * so the two round-trip. The constructor queues a task on the store's own executor. The backup
 * hooks restore and validate also submit their work to that executor and return its Boolean result
 * through takeValue.
 */
package app.autofill;

import app.adblock.BackgroundTask;
import app.appcache.BackupFileHandler;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.json.JsonEntry;
import app.media.AppController;

import android.content.ContentResolver;
import android.net.Uri;

import util.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AutofillStore implements BackupFileHandler {
   public static final AppController LOGGER = AppController.INSTANCE;
   public static final Pattern URI_PATTERN = Pattern.compile("^([^:/]*)://([^/]*)(?:/(.*))?$");
   public String name;
   public String hash;
   public final BackgroundExecutor executor;
   public final ArrayList<UrlEntry> entries = new ArrayList<>();
   public final File storageFile = new File(AppUtils.appContext.getFilesDir(), "autofill.json");

   public AutofillStore() {
      BackgroundExecutor queue = new BackgroundExecutor();
      this.executor = queue;
      queue.execute(new BackgroundTask(3, this));
   }

   public static void load(final AutofillStore store) {
      Dict json = ViewUtils2.readJson(store.storageFile);
      String savedHash = ViewUtils2.getString(json, "hash", (String)null);
      store.hash = savedHash;
      // When the file holds no hash, a fresh random one is made here, and the next save persists
      // it.
      if (savedHash == null) {
         store.hash = FileUtils.randomString(263);
      }

      ArrayList list = store.entries;
      // Clearing first makes a reload replace the list instead of appending to it; elements that
      // are not JSON objects are skipped.
      list.clear();
      DictArray elements = ViewUtils2.getArray("elements", json);
      if (elements != null) {
         Iterator iterator = elements.items.iterator();

         while(iterator.hasNext()) {
            JsonEntry element = (JsonEntry)iterator.next();
            if (element instanceof Dict) {
               list.add(new UrlEntry((Dict)element));
            }
         }
      }

   }

   // Splits a URL into scheme, host and path; null if it does not match.
   public static String[] splitUrl(final String url) {
      Matcher matcher = URI_PATTERN.matcher(url);
      if (matcher.matches()) {
         String path = matcher.group(3);
         return new String[]{matcher.group(1), matcher.group(2), path == null ? "" : path};
      } else {
         return null;
      }
   }

   public static void save(final AutofillStore store) {
      Dict json = new Dict();
      json.putNumber("version", 1);
      json.putString("hash", store.hash);
      DictArray elements = new DictArray();
      Iterator iterator = store.entries.iterator();

      while(iterator.hasNext()) {
         elements.add(((UrlEntry)iterator.next()).data);
      }

      json.put("elements", elements);
      ViewUtils2.writeDict(store.storageFile, json);
   }

   @Override
   public String getName() {
      return "autofill";
   }

   @Override
   public boolean restore(File file, ContentResolver resolver, Uri uri) {
      return (Boolean)this.executor.submit(new UriCopyTask(this, file, resolver, uri, 0)).takeValue();
   }

   @Override
   public boolean validate(File file) {
      return (Boolean)this.executor.submit(new app.autofill.BackgroundTask(this, 0, file)).takeValue();
   }
}

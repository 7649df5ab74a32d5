/*
 * Static one-line wrappers over platform calls: building accessibility collection, item and range
 * info, querying content providers, enabling WebView debugging and deleting a document.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;

import java.io.FileNotFoundException;
import java.util.List;

public abstract class CompatUtils {
   public static AccessibilityNodeInfo.CollectionInfo newCollectionInfo(int rowCount, int columnCount) {
      // The false argument marks the collection as not hierarchical.
      return AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false);
   }

   public static AccessibilityNodeInfo.CollectionItemInfo newCollectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
      // The false argument marks the item as not a heading.
      return AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false);
   }

   public static AccessibilityNodeInfo.RangeInfo newRangeInfo(float min, float max, float current) {
      // Type 1 is RangeInfo.RANGE_TYPE_FLOAT, so min, max and current are treated as floats.
      return AccessibilityNodeInfo.RangeInfo.obtain(1, min, max, current);
   }

   public static List queryContentProviders(PackageManager manager, Intent intent) {
      return manager.queryIntentContentProviders(intent, 0);
   }

   public static void enableWebContentsDebugging() {
      // The setting is process-wide and covers every WebView in the app.
      WebView.setWebContentsDebuggingEnabled(true);
   }

   public static void deleteDocument(ContentResolver resolver, Uri uri) throws FileNotFoundException {
      DocumentsContract.deleteDocument(resolver, uri);
   }
}

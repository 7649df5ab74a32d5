/*
 * Shows an installed app, identified by the package name in appInfo.first, as a list item whose
 * label and icon come from the PackageManager of AppUtils.appContext. getValue returns the
 * StringPair itself.
 */
package app.settings;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import app.http.AppUtils;
import app.http.ListItem;
import app.media.StringPair;

public final class AppItem extends ListItem {
  public final StringPair appInfo;

  public AppItem(StringPair appInfo) {
    this.appInfo = appInfo;
  }

  @Override
  public final String getTitle() {
    StringPair impl = appInfo;
    // getClass() throws NullPointerException when appInfo is null, before any package lookup.
    impl.getClass();
    PackageManager pm = AppUtils.appContext.getPackageManager();
    try {
      String packageName = impl.first;
      CharSequence label;
      if (packageName != null)
        label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
      else
        label = null;
      // A null package, a null label or a package that is not installed all show "<Unknown>".
      return label != null ? label.toString() : "<Unknown>";
    } catch (PackageManager.NameNotFoundException e) {
      return "<Unknown>";
    }
  }

  @Override
  public final Drawable getIcon() {
    StringPair impl = appInfo;
    impl.getClass();
    PackageManager pm = AppUtils.appContext.getPackageManager();
    try {
      String packageName = impl.first;
      return packageName != null ? pm.getApplicationIcon(packageName) : null;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  @Override
  public final Object getValue() {
    return appInfo;
  }
}

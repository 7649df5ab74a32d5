/*
 * Accepts file names by mode: mode 0 keeps names starting with a fixed temporary prefix, while
 * every other mode keeps saved-page files whose extension depends on FileUtils.isAtLeastKitKat.
 * The name is lowercased before matching, so its case never matters; the directory argument is not
 * consulted.
 */
package app.main.listeners;

import app.http.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class BrowserFileFilter implements FilenameFilter {
  public final int mode;

  public BrowserFileFilter(final int mod) {
    mode = mod;
  }

  @Override
  public final boolean accept(final File dir, final String name) {
    String name2;
  
    switch (mode) {
    case 0:
      name2 = name.toLowerCase();
      return name2.startsWith("qwertemp_");
  
    case 1:
      name2 = name.toLowerCase();
      // The extension is chosen again on every call, so it follows isAtLeastKitKat at filter time.
      return name2.endsWith(
          FileUtils.isAtLeastKitKat() ? ".mhtml" : ".webarchivexml");
  
    case 2:
    default:
      name2 = name.toLowerCase();
      return name2.endsWith(
          FileUtils.isAtLeastKitKat() ? ".mhtml" : ".webarchivexml");
    }
  }
}

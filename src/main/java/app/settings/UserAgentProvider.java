/*
 * Returns a user-agent string by mode: 0 gives the desktop agent from AppUtils, or a built-in
 * desktop browser string when that is null; any other mode returns AppUtils.getUserAgent().
 */
package app.settings;

import java.util.regex.Pattern;

import app.http.AppUtils;

public final class UserAgentProvider extends UserAgentSource {
  public final int userAgentMode;

  public UserAgentProvider(int userAgentMode) {
    this.userAgentMode = userAgentMode;
  }

  @Override
  public final String getUserAgent() {
    switch (userAgentMode) {
      case 0:
        String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/98.0.4758.102 Safari/537.36";
        Pattern pattern = AppUtils.versionSuffixPattern;
        // The desktop agent is read while holding the AppUtils class lock.
        synchronized (AppUtils.class) {
          String appState = AppUtils.getDesktopUserAgent();
          if (appState != null)
            userAgent = appState;
        }
        return userAgent;
      default:
        return AppUtils.getUserAgent();
    }
  }
}

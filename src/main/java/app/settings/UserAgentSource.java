package app.settings;

/**
 * One entry of UserAgentRule.userAgentProfiles: gives the user agent string for that profile.
 */
public abstract class UserAgentSource {
  public abstract String getUserAgent();
}

/*
 * Ways a rule's URL can match; order matters, since an unknown stored type falls back to the last,
 * BY_CUSTOM.
 */
package app.settings;

public enum MatchMode {
  BY_URL,
  BY_DOMAIN,
  BY_SUBDOMAIN,
  BY_CUSTOM
}

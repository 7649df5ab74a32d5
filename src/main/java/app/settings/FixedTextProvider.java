/*
 * Returns the string given at construction as the user agent, unchanged, null included.
 */
package app.settings;

public final class FixedTextProvider extends UserAgentSource {
  public final String text;

  public FixedTextProvider(String text) {
    this.text = text;
  }

  @Override
  public final String getUserAgent() {
    return text;
  }
}

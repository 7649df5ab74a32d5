package app.settings;

/**
 * Always returns the text given at construction.
 */
public final class FixedTextProvider extends android.support.v4.media.session.a_2 {
  public final String text;

  public FixedTextProvider(String text) {
    this.text = text;
  }

  @Override
  public final String I() {
    return text;
  }
}

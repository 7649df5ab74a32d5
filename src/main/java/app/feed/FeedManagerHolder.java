/*
 * Creates a shared FeedManager the first time this class is initialized.
 */
package app.feed;

public abstract class FeedManagerHolder {
  public static final FeedManager instance = new FeedManager();
}

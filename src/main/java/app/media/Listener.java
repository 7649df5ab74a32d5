/*
 * Callback for a reset and for a new width and height.
 */
package app.media;

public interface Listener {
    void onReset();
    void onSizeChanged(int width, int height);
}

package app.media;

/**
 * Told when the app comes to the foreground (true) or leaves it (false); registered in
 * AppController.listeners.
 */
public interface SettingListener {
    void onStateChanged(boolean active);
}

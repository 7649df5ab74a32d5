/*
 * Receives whether a permission was granted; BaseActivity.requestPermission may call it
 * immediately.
 */
package app.media;

public interface PermissionCallback {
    void onGranted(boolean granted);
}

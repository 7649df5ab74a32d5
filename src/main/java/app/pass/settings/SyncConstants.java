/*
 * Shares AppController.INSTANCE as executor; LoginModeAdapter inflates its spinner views through
 * it.
 */
package app.pass.settings;

import app.media.AppController;

/**
 * データ同期に関する静的な設定。
 */
public abstract class SyncConstants {
    public static final AppController executor = AppController.INSTANCE;

}

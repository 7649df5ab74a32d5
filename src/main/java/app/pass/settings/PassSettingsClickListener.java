/*
 * Handles the account page's buttons. Mode 0 starts a sync: right away when sync is enabled,
 * otherwise through a DelayedTask wrapping a GroupedActionRunnable. Every other mode runs
 * PassSettingsTask.
 */
package app.pass.settings;

import app.bookmark.DelayedTask;
import app.bookmark.SyncTaskRunner;
import app.favicon.GroupedActionRunnable;
import app.http.BooleanPreference;
import app.http.Environment2;

import android.view.View;

/**
 * {@link PassSettingsFragment}内のUI要素に対するクリックのリスナー群。
 */
public final class PassSettingsClickListener implements View.OnClickListener {
    /**
     * PassSettingsFragment uses 0 for the manual sync button and 1 for the sync settings button.
     */
    public final int mode;
    public final PassSettingsFragment fragment;

    /**
     * @param target viewの登場起因
     * @param idx 動作モード
     */
    public PassSettingsClickListener(PassSettingsFragment target, int idx) {
        mode = idx;
        fragment = target;
    }

    /** モード0では同期を開始し、それ以外では{@link PassSettingsTask}を実行する。 */
    @Override
    public void onClick(final View view) {
        switch (mode) {
            case 0: {
                // syncEnabled is read at click time and must be a BooleanPreference for the cast
                // to succeed.
                if (((BooleanPreference) Environment2.INSTANCE.syncEnabled).getValue()) {
                    new SyncTaskRunner(this).execute(2);
                } else {
                    new DelayedTask(new GroupedActionRunnable(7, this)).execute(2);
                }
                break;
            }
            default: {
                new PassSettingsTask(this).execute(2);
                break;
            }
        }
    }

}

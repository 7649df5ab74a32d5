/*
 * Replaces one of the panel's two lists with a fresh empty one, then hands itself to a
 * GroupedActionRunnable on the shared executor, so the follow-up work runs in the background with
 * access to this task's panel and input.
 */
package app.search;

import app.favicon.GroupedActionRunnable;
import app.http.ExecutorHolder;

import android.widget.EditText;

import java.util.ArrayList;

/**
 * リストを初期化し、バックグラウンド処理を開始する
 */
public final class ListResetTask implements Runnable {

    public final SuggestionPanel panel;
    public final EditText input;

    /**
     * コンストラクタ
     * 
     * @param panel 表示担当インスタンス
     * @param input 検索窓
     * @param mode 処理の種類
     */
    public ListResetTask(
            SuggestionPanel panel,
            EditText input,
            int mode
    ){
        super();
        this.panel = panel;
        this.input = input;
        this.mode = mode;
    }

    public final int mode;

    /**
     * 処理を実行する
     */
    @Override
    public final void run() {
        // Mode 0 resets historyList and uses code 18; any other mode resets suggestionList and
        // uses code 20.
        switch (mode) {
            case 0: {
                final SuggestionPanel panel = this.panel;
                panel.historyList = new ArrayList();
                ExecutorHolder.executor.execute(new GroupedActionRunnable(18, this));
            } break;
            default: {
                final SuggestionPanel panel = this.panel;
                panel.suggestionList = new ArrayList();
                ExecutorHolder.executor.execute(new GroupedActionRunnable(20, this));
            } break;
        }
    }
}

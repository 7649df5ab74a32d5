package app.tasks;

import android.widget.PopupWindow;

import app.actionable.ListenerHolder;
import app.http.AppUtils;
import app.media.AppController;
import app.media.FpsTextView;
import app.media.SettingListener;
import app.speeddial.PanelController;

import com.seldetra.sleipnir.DraggableListView;
import com.seldetra.sleipnir.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Small tasks of several owners, picked by kind:
 * 8 scrolls a DraggableListView while a dragged item is held near its top or bottom edge,
 * 9 dismisses a drag popup,
 * 10 shows an FpsTextView's frame rate, the average of its kept samples,
 * 11 tells the listeners that the app went to the background (AppController.refreshTask, posted
 * 500 ms after a pause and cancelled by the next resume),
 * 12 is SaveImageDialog's follow-up when nothing was saved,
 * 13 reloads the speed-dial panel after its sites changed,
 * 14 hands the current overlay holder to the panel actions waiting in a ListenerHolder.
 */
public final class DialogDismissListener implements Runnable {
    public final int kind;
    public final Object target;

    public DialogDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8: {
                DraggableListView list = (DraggableListView) target;
                // The next drag posts this task again once dragStarted is cleared.
                if (!list.dragging) {
                    list.dragStarted = false;
                    return;
                }
                int band = list.getHeight() / 6;
                int step = AppUtils.dpToPx(12);
                if (list.touchY < band) {
                    list.smoothScrollBy(-step, 50);
                } else if (list.touchY > list.getHeight() - band) {
                    list.smoothScrollBy(step, 50);
                }
                list.postDelayed(this, 50L);
                return;
            }
            case 9:
                ((PopupWindow) target).dismiss();
                return;
            case 10: {
                FpsTextView view = (FpsTextView) target;
                float sum = 0;
                for (Float sample : view.fpsSamples) {
                    sum += sample;
                }
                view.setText(String.format(Locale.US, "%.1f fps", sum / view.fpsSamples.size()));
                return;
            }
            case 11: {
                AppController app = (AppController) target;
                // ready is set again by the next BaseActivity.onResume, which reports true.
                if (app.ready) {
                    app.ready = false;
                    for (Object listener : app.listeners) {
                        ((SettingListener) listener).onStateChanged(false);
                    }
                }
                return;
            }
            case 12:
                AppUtils.showToast(R.string.download_failed, false);
                return;
            case 13: {
                PanelController panel = (PanelController) target;
                if (panel.adapter != null) {
                    panel.adapter.reload();
                }
                return;
            }
            default: {
                ListenerHolder holder = (ListenerHolder) target;
                // Without an overlay holder the callbacks keep waiting for the next post.
                if (holder.listener == null) {
                    return;
                }
                ArrayList waiting = new ArrayList(holder.listeners);
                holder.listeners.clear();
                for (Object callback : waiting) {
                    ((app.http.ResultCallback) callback).onResult(holder.listener);
                }
            }
        }
    }
}

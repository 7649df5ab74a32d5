package widgets;

import android.widget.SeekBar;

import app.actionable.ActionableType;
import app.actionable.BrightnessItem;
import app.actionable.ScreenSettings;

/**
 * Kind 1: the brightness slider of the action editor; the value is kept in the item and shown on
 * the window at once.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final BrightnessItem item;

    public SeekBarListener(int kind, BrightnessItem item) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        item.brightness = progress;
        ScreenSettings.applyBrightness(ActionableType.DEFAULT_TYPE.currentActivity(), true, progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

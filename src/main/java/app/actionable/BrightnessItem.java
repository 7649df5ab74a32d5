/*
 * Builds a brightness panel whose slider starts at the stored brightness and shows that value on
 * the current activity straight away. Saving stores the value with manual brightness switched on.
 * Both saving and closing reapply the stored screen settings, so a shown value that was not saved
 * is replaced by the stored one.
 */
package app.actionable;

import android.view.View;
import android.widget.SeekBar;

import com.seldetra.sleipnir.R;

import app.json.Dict;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import widgets.SeekBarListener;

public final class BrightnessItem implements PanelItem
{
    public SeekBar seekBar;

    /**
     * The value saveSettings stores; createView first sets it from the stored brightness.
     */
    public int brightness = 0;

    @Override
    public View createView(final Dict settings, final ActionableFragment container)
    {
        brightness = Constants.defaultInstance.brightness.getValue();

        final AppController type = ActionableType.DEFAULT_TYPE;
        final View layout = type.inflateView(R.layout.panel_brightness);
        seekBar = (SeekBar)layout.findViewById(R.id.brightness);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(1, this));
        seekBar.setProgress(brightness);

        // Manual mode is forced for the preview, and applyBrightness clamps the value to 1..100,
        // so 0 shows as 1%.
        ScreenSettings.applyBrightness(type.currentActivity(), true, brightness);
        return layout;
    }

    @Override
    public void saveSettings(final Dict settings)
    {
        final AppSettings s = Constants.defaultInstance;

        s.manualBrightness.setValue(true); // manual brightness
        s.brightness.setValue(brightness);

        ScreenSettings.applyScreenSettings();
    }

    @Override
    public void onClose()
    {
        ScreenSettings.applyScreenSettings();
    }
}

package app.sync;

import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.seldetra.sleipnir.settings.SimpleSliderPreference;

/**
 * Keeps the label beside a percent slider in step with the slider, e.g. 50 shows "50%".
 */
public final class SliderLabelListener implements Slider.OnChangeListener {
    public final SimpleSliderPreference preference;
    public final TextView label;

    public SliderLabelListener(SimpleSliderPreference preference, TextView label) {
        this.preference = preference;
        this.label = label;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        label.setText(preference.percentFormat.format(value / 100.0));
    }
}

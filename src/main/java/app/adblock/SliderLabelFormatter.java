package app.adblock;

import com.google.android.material.slider.LabelFormatter;
import com.seldetra.sleipnir.settings.SimpleSliderPreference;

/**
 * Label of a slider's thumb. Kind 11: the percent text of a SimpleSliderPreference.
 */
public final class SliderLabelFormatter implements LabelFormatter {
    public final int kind;
    public final Object owner;

    public SliderLabelFormatter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final String getFormattedValue(float value) {
        return ((SimpleSliderPreference) owner).percentFormat.format(value / 100.0);
    }
}

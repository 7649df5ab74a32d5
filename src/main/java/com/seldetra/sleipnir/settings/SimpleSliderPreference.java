/*
 * Base for dialog preferences that edit an IntPreference with a Material slider. getDialogView
 * builds the slider from initialValue up to 100 with the given step, shows the stored value with a
 * percent label, and keeps the slider in a field. setDialogEnabled reads that field and writes the
 * value back on a positive result, so getDialogView must run first. Subclasses supply only the
 * setting, the lower bound and the step.
 */
package com.seldetra.sleipnir.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.seldetra.sleipnir.CustomDialogPreference;
import com.seldetra.sleipnir.R;
import com.google.android.material.slider.Slider;

import java.text.NumberFormat;

import app.adblock.SliderLabelFormatter;
import app.http.IntPreference;
import app.sync.SliderLabelListener;

public abstract class SimpleSliderPreference extends CustomDialogPreference {
    public static final int DEFAULT_FLAG = 0;
    /** パーセント表示 */
    public final NumberFormat percentFormat = NumberFormat.getPercentInstance();

    /**
     * Used as the slider's lower bound. The slider's starting position comes from the setting, not
     * from this value.
     */
    public final int initialValue;
    public final int maxValue;
    public final int stepSize;
    public final IntPreference setting;

    /** View生成時に保存されて、戻り値がセットされる */
    public Slider slider;


    public SimpleSliderPreference(final Context c, final AttributeSet attrs, final IntPreference setting, final int initialValue, final int stepSize) {
        super(c, attrs);

        this.setting = setting;

        // (min, max, stepSize)
        this.initialValue = initialValue;
        // The upper bound is fixed at 100 for every subclass.
        this.maxValue = 100;
        this.stepSize = stepSize;
    }


    @Override
    public final View getDialogView() {
        View view = DEFAULT_VALUE.inflateView(R.layout.slider);

        final TextView label = (TextView)view.findViewById(R.id.label);
        slider = (Slider)view.findViewById(R.id.slider);
        {
            slider.setValueFrom(initialValue);
            slider.setValueTo(maxValue);
            // Material Slider throws when drawn if the value lies outside [from, to] or is not a
            // whole number of steps from "from". With 50 and 5, a stored 72 or 40 fails, while 75
            // is accepted.
            slider.setValue(setting.getValue());
            slider.setStepSize(stepSize);
        }

        {
            SliderLabelListener listener = new SliderLabelListener(SimpleSliderPreference.this, label);
            // The value was set before this listener is added, so the label is also filled in
            // directly below.
            slider.addOnChangeListener(listener);
        }

        slider.setLabelFormatter(new SliderLabelFormatter(11, this));

        double value = slider.getValue();
        // Example: a slider value of 75 is formatted from 0.75 and shows as 75% in an English
        // locale.
        label.setText(percentFormat.format(value / 100.0));

        return view;
    }


    @Override
    public final void setDialogEnabled(boolean positiveResult) {
        if (positiveResult) {
            // The cast drops the fraction of the float value. With an int lower bound and int
            // step, every valid value is already whole.
            int newValue = (int)slider.getValue();
            setting.setValue(newValue);
        }
    }
}

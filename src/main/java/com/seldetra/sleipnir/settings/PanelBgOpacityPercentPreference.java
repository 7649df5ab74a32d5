/*
 * Slider preference bound to the shared panel_bg_opacity_percent setting. It adds no behaviour of
 * its own and passes that setting, with 0 and 10, to SimpleSliderPreference.
 */
package com.seldetra.sleipnir.settings;

import android.content.Context;
import android.util.AttributeSet;

import app.media.Constants;

/**
 * 背景透過設定のスライダープリファレンスです。
 */
public class PanelBgOpacityPercentPreference extends SimpleSliderPreference {

    /**
     * {@link PanelBgOpacityPercentPreference}を作成します。
     *
     * @param context コンテキスト
     * @param attrs   XMLファイル内で規定された属性
     */
    public PanelBgOpacityPercentPreference(Context context, AttributeSet attrs) {
        super(context, attrs, Constants.defaultInstance.panel_bg_opacity_percent, 0, 10);
    }

}

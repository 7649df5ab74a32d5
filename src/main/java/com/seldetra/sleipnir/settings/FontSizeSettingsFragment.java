/*
 * Two Material sliders control a non-interactive preview WebView through applyTextSize, which
 * onPause also uses for every open tab. Text zoom runs from 20 to 250 in steps of 5, and minimum
 * font size from 1 to 24. onCreateView must run before the getters, which read the slider fields,
 * and onDestroy destroys the preview and sets it to null.
 */
package com.seldetra.sleipnir.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebViewFrame;
import com.google.android.material.slider.Slider;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import app.media.AppSettings;
import app.media.Constants;
import app.http.AppUtils;
import app.http.FileUtils;

/**
 * Slider moves only update the labels and preview; values are saved and pushed to open tabs in onPause()
 * when something changed.
 */
public class FontSizeSettingsFragment extends SettingsActivity.BaseSettingsFragment {

    // 端末のフォントスケール
    public static final float displayDensityScale = AppUtils.appContext.getResources().getDisplayMetrics().scaledDensity
                                                            / AppUtils.appContext.getResources().getDisplayMetrics().density;

    /**
     * Assigned in onCreateView. getTextZoom and getMinFontSize read these, so they throw if called
     * before the view is created.
     */
    public Slider textZoomSlider;
    public Slider minFontSlider;
    /**
     * Percent formatter for the default locale; it multiplies by 100, so callers pass fractions
     * such as 1.25 for 125.
     */
    public final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    public final String previewHtml = FileUtils.readStream(AppUtils.appContext.getResources().openRawResource(R.raw.font_preview));
    public WebView previewWebView;
    /**
     * Set by either slider's listener and cleared in onPause(), so leaving an untouched page writes
     * nothing.
     */
    public boolean settingsChanged = false;

    /**
     * Scales textZoom by the device font scale and truncates the result: 100 with a scale of 1.3
     * gives 130, and 105 with 1.15 gives 120 (120.75 truncated). The minimum size is used for both
     * the minimum font size and the minimum logical font size.
     */
    public static void applyTextSize(WebSettings webViewSettings, int textZoom, int minFontSize) {
        webViewSettings.setTextZoom((int) (textZoom * displayDensityScale));
        webViewSettings.setMinimumFontSize(minFontSize);
        webViewSettings.setMinimumLogicalFontSize(minFontSize);
    }

    /**
     * super.onPause runs first. The flag is cleared before the writes, so a second pause with no
     * further slider moves writes nothing.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (!settingsChanged) {
            return;
        }
        settingsChanged = false;
        AppSettings settings = Constants.defaultInstance;
        // The values come from the sliders, truncated to int. They are stored before being pushed
        // to the tabs, so the store and the tabs get the same numbers.
        settings.text_zoom_percent.setValue(getTextZoom());
        settings.minimum_font_size.setValue(getMinFontSize());
        ArrayList tabGroups = TabManager.instance.groups;
        if (tabGroups != null) {
            for (TabGroup tabGroup : (ArrayList<TabGroup>) tabGroups) {
                Iterator iterator = tabGroup.tabs.iterator();
                while (iterator.hasNext()) {
                    WebViewFrame tabView = ((Tab) iterator.next()).model.view;
                    if (tabView != null) {
                        applyTextSize(tabView.webView.getSettings(), getTextZoom(), getMinFontSize());
                    }
                }
            }
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.PREF_CATEGORY_FONT_SIZE_TITLE;
    }

    public final int getMinFontSize() {
        return (int) minFontSlider.getValue();
    }

    public final int getTextZoom() {
        return (int) textZoomSlider.getValue();
    }

    public final void updateLabels(TextView textZoomLabel, TextView minFontLabel) {
        // テキストズームをパーセンテージのテキストで表示する
        double percent = getTextZoom();
        // Divides by 100 for the percent formatter, so 125 becomes 1.25 and shows as "125%" in an
        // English locale.
        percent /= 100;
        textZoomLabel.setText(percentFormat.format(percent));

        // 最小フォントサイズをポイントのテキストで表示する
        minFontLabel.setText(String.format("%dpt", getMinFontSize()));

        // After onDestroy() the preview is null, so a late slider event only updates the labels.
        if (previewWebView == null) {
            return;
        }
        applyTextSize(previewWebView.getSettings(), getTextZoom(), getMinFontSize());
        // Reloading the HTML makes the new sizes take effect in the preview; the base URL and
        // history URL are null.
        previewWebView.loadDataWithBaseURL(null, previewHtml, "text/html", "utf-8", null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.font_settings, container, false);

        // WebViewの設定をする
        previewWebView = root.findViewById(R.id.preview_webview);
        previewWebView.setFocusable(false);
        previewWebView.setFocusableInTouchMode(false);
        previewWebView.setClickable(false);
        previewWebView.setLongClickable(false);
        previewWebView.setHorizontalScrollBarEnabled(false);
        previewWebView.setVerticalScrollBarEnabled(false);

        //各種要素を特定する
        TextView sampleText = root.findViewById(R.id.sample_text);
        TextView minSize = root.findViewById(R.id.minimum_font_size_pt);
        textZoomSlider = root.findViewById(R.id.text_zoom_percent);
        // A stored zoom outside 20–250, or one that is not a multiple of the step of 5, does not
        // fit this slider, and Material Slider rejects such values.
        textZoomSlider.setValueFrom(20);
        textZoomSlider.setValueTo(250);
        textZoomSlider.setStepSize(5);
        AppSettings settings = Constants.defaultInstance;
        // The stored values are set before the listeners are added, so filling the sliders does
        // not mark the page as changed.
        textZoomSlider.setValue(settings.text_zoom_percent.getValue());
        // Either slider marks the page changed and refreshes labels and preview; nothing is saved
        // until onPause().
        textZoomSlider.addOnChangeListener((slider, value, fromUser) -> {
            settingsChanged = true;
            updateLabels(sampleText, minSize);
        });
        textZoomSlider.setLabelFormatter(value -> percentFormat.format(value / 100.0));
        minFontSlider = root.findViewById(R.id.minimum_font_size_slider);
        minFontSlider.setValueFrom(1);
        minFontSlider.setValueTo(24);
        minFontSlider.setStepSize(1);
        minFontSlider.setValue(settings.minimum_font_size.getValue());
        minFontSlider.addOnChangeListener((slider, value, fromUser) -> {
            settingsChanged = true;
            updateLabels(sampleText, minSize);
        });
        minFontSlider.setLabelFormatter(value -> (int) value + "pt");
        // Fills the labels and the first preview once, because the values were set before any
        // listener could do it.
        updateLabels(sampleText, minSize);

        return root;
    }

    @Override
    public final void onDestroy() {
        // After destroy the preview is set to null, so a later updateLabels call skips it instead
        // of touching a destroyed WebView.
        super.onDestroy();
        previewWebView.destroy();
        previewWebView = null;
    }

}

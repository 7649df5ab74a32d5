/*
 * Builds a card-style button whose only child is a centered, padded TextView that fills the card.
 * All three constructors route into initView, which reads the optional XML attributes and applies
 * the text, text color and background to that child. Callers reach the label through getTextView
 * when they need to change it later.
 */
package com.seldetra.sleipnir;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.http.AppUtils;
import app.http.ViewUtils;


/**
 * マテリアルデザイン風ボタン
 */
public class RaisedButton extends CardView {

    /** テキストビュー */
    private TextView textView;

    public RaisedButton(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public RaisedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public RaisedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // With overlap prevention off, the CardView adds no extra inner padding to keep content
        // clear of its rounded corners.
        setPreventCornerOverlap(false);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        ViewUtils.setPaddingDp(textView, 16, 8, 16, 8);
        addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String text = null;
        // These defaults apply when no attributes are given, as in the one-argument constructor,
        // which passes null. The text is empty, the color is the app color, and the background is
        // the btn_light drawable below.
        int textColor = AppUtils.getColor(R.color.app_color);
        Drawable background = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.RaisedButton, defStyleAttr, 0);
            // Styleable index 1 supplies the text, index 2 the color (falling back to the
            // default), and index 0 the background. recycle must come after all reads.
            text = a.getString(1);
            textColor = a.getColor(2, textColor);
            background = a.getDrawable(0);
            a.recycle();
        }
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setBackgroundDrawable(background == null
                ? AppUtils.getDrawable(R.drawable.btn_light) : background);
    }

    public TextView getTextView() {
        return textView;
    }
}

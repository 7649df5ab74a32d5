package app.text;

import android.widget.AutoCompleteTextView;

public final class TextViewHelper {
    private TextViewHelper() {
    }

    /** Shows text without opening the drop-down of choices that match it. */
    public static void setText(AutoCompleteTextView view, String text) {
        view.setText(text, false);
    }
}

/*
 * Applies an async result to a TextView. For kind 0, a true Boolean sets the same text color
 * TabLongClickListener uses, and false leaves the color unchanged. Any other kind sets the text
 * from a String.
 */
package app.feed;

import android.widget.TextView;

import app.http.ThreadSafeCallback;

public final class TextColorCallback extends ThreadSafeCallback {

    public final int kind;

    public final TextView textView;

    public TextColorCallback(TextView textView, int kind) {
        this.kind = kind;
        this.textView = textView;
    }

    @Override
    public final void handle(Object obj) {
        switch (this.kind) {
            case 0:
                if (((Boolean) obj).booleanValue()) {
                    this.textView.setTextColor(-9369231);
                    return;
                }
                return;
            default:
                String str = (String) obj;
                this.textView.setText(str);
                return;
        }
    }
}

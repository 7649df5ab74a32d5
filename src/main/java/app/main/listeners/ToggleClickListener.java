/*
 * Switches three views between two states on click: mode 0 shows first and third and hides second,
 * and any other mode hides first and third and shows second.
 */
package app.main.listeners;

import android.view.View;
import android.widget.TextView;

public final class ToggleClickListener
        implements View.OnClickListener {

    /**
     * LicenseDialog gives its two listeners opposite modes on the same three views, so each tap
     * undoes the other.
     */
    public final int mode;
    public final TextView first;
    public final View second;
    public final View third;

    public ToggleClickListener(final TextView first, final View second, final View third, final int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
        case 0:
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);
            third.setVisibility(View.VISIBLE);
            break;
        default:
            first.setVisibility(View.GONE);
            second.setVisibility(View.VISIBLE);
            third.setVisibility(View.GONE);
            break;
        }
    }

}

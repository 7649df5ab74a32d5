package app.speeddial;

import android.widget.LinearLayout;

import h0.K_2;
import h0.Y_2;

/**
 * Base row holder: a vertical LinearLayout with centred gravity (17 = CENTER). Subclasses fill it
 * in bind(position).
 */
public abstract class LinearLayoutHolder extends Y_2 {
    public final LinearLayout container;

    public abstract void bind(int i);

    public LinearLayoutHolder(LinearLayout linearLayout) {
        super(linearLayout);
        this.container = linearLayout;
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        linearLayout.setLayoutParams(new K_2(-1, -2));
    }
}

package app.speeddial;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base row holder: a vertical LinearLayout with centred gravity (17 = CENTER). Subclasses fill it
 * in bind(position).
 */
public abstract class LinearLayoutHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;

    public abstract void bind(int i);

    public LinearLayoutHolder(LinearLayout linearLayout) {
        super(linearLayout);
        this.container = linearLayout;
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    }
}

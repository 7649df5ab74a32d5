/*
 * Base ViewHolder for every row in TopSitesAdapter. It keeps the item view as container and lays
 * it out vertically and centred, at full width and wrapped height. Subclasses fill it in bind,
 * which the adapter calls with the adapter position.
 */
package app.speeddial;

import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LinearLayoutHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;

    public abstract void bind(int i);

    public LinearLayoutHolder(LinearLayout linearLayout) {
        super(linearLayout);
        this.container = linearLayout;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }
}

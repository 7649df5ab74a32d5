/*
 * Implements the card behaviour by keeping each card's state in a RoundRectDrawable stored in
 * holder.primary, with the CardView itself in holder.secondary. initializeCard must run first,
 * because every other method casts holder.primary to RoundRectDrawable. Elevation is handed to the
 * view's platform elevation. The shadow size, compat-padding flag and corner-overlap flag are
 * mirrored on the drawable and used only to compute the card's content padding in
 * updateShadowSize, which the two change callbacks and initializeCard all funnel into.
 */
package app.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.cardview.widget.CardView;

import app.adblock.MultiKindHolder;

public final class CardViewBaseImpl implements CardViewImpl
{
    /**
     * Nothing to prepare, because this implementation holds no state of its own.
     */
    @Override
    public final void initialize()
        {
        }
    
    @Override
    public final void initializeCard(MultiKindHolder multiKindHolder, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation)
        {
            // maxElevation, not elevation, becomes the initial shadow size that the padding is
            // computed from.
            final RoundRectDrawable background = new RoundRectDrawable(backgroundColor, radius);
            multiKindHolder.primary = background;
            final View cardView = (CardView) multiKindHolder.secondary;
            cardView.setBackgroundDrawable(background);
            // Clips the card's content to its outline, which a view takes from its background by
            // default, so children follow the rounded drawable.
            cardView.setClipToOutline(true);
            cardView.setElevation(elevation);
            this.updateShadowSize(multiKindHolder, maxElevation);
        }
    
    @Override
    public final void onCompatPaddingChanged(MultiKindHolder multiKindHolder)
        {
            // Passes the current shadow size back unchanged, so only the view's compat-padding
            // flag, re-read in updateShadowSize, can trigger the change branch.
            this.updateShadowSize(multiKindHolder, this.getShadowSize(multiKindHolder));
        }
    
    @Override
    public final void onPreventOverlapChanged(MultiKindHolder multiKindHolder)
        {
            this.updateShadowSize(multiKindHolder, this.getShadowSize(multiKindHolder));
        }
    
    @Override
    public final void setBackgroundColor(MultiKindHolder multiKindHolder, ColorStateList color)
        {
            final RoundRectDrawable cardBackground = (RoundRectDrawable) (Drawable) multiKindHolder.primary;
            // A null color means transparent (0), so the drawable always holds a non-null list.
            if(color == null)
                {
                    color = ColorStateList.valueOf(0);
                }
            cardBackground.backgroundColor = color;
            // Picks the color for the drawable's current state and falls back to the list's
            // default. For example, a list with only a pressed entry, while the drawable is not
            // pressed, paints the default color.
            final int colorForState = color.getColorForState(cardBackground.getState(), cardBackground.backgroundColor.getDefaultColor());
            cardBackground.paint.setColor(colorForState);
            cardBackground.invalidateSelf();
        }
    
    @Override
    public final ColorStateList getBackgroundColor(MultiKindHolder multiKindHolder)
        {
            return ((RoundRectDrawable) (Drawable) multiKindHolder.primary).backgroundColor;
        }
    
    @Override
    public final void updateShadowSize(MultiKindHolder multiKindHolder, float shadowSize)
        {
            final RoundRectDrawable cardBackground = (RoundRectDrawable) (Drawable) multiKindHolder.primary;
            final CardView cardView = (CardView) multiKindHolder.secondary;
            final boolean useCompatPadding = cardView.getUseCompatPadding();
            final boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
            // The drawable is only re-laid out and redrawn when the size or either flag differs
            // from what it already holds, but the padding below is recomputed on every call.
            if(shadowSize != cardBackground.shadowSize || cardBackground.useCompatPadding != useCompatPadding || cardBackground.preventCornerOverlap != preventCornerOverlap)
                {
                    cardBackground.shadowSize = shadowSize;
                    cardBackground.useCompatPadding = useCompatPadding;
                    cardBackground.preventCornerOverlap = preventCornerOverlap;
                    cardBackground.updateBounds((Rect) null);
                    cardBackground.invalidateSelf();
                }
            
            if(!cardView.getUseCompatPadding())
                {
                    // Without compat padding the card's content gets no inset for the shadow.
                    multiKindHolder.setCardPadding(0, 0, 0, 0);
                }
            else
                {
                    final RoundRectDrawable primary = (RoundRectDrawable) (Drawable) multiKindHolder.primary;
                    final float currentShadowSize = primary.shadowSize;
                    final float cornerRadius = primary.cornerRadius;
                    final boolean currentPreventCornerOverlap = cardView.getPreventCornerOverlap();
                    // Fractional insets are rounded up to whole pixels, so 2.3 becomes 3 and the
                    // shadow is never cut off. The values come from the drawable fields that were
                    // just synchronised above.
                    final int horizontalPadding = (int) Math.ceil(ShadowDrawable.calculateHorizontalPadding(currentShadowSize, cornerRadius, currentPreventCornerOverlap)); // Delta width
                    final int verticalPadding = (int) Math.ceil(ShadowDrawable.calculateVerticalPadding(currentShadowSize, cornerRadius, currentPreventCornerOverlap)); // Delta height
                    multiKindHolder.setCardPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                }
        }
    
    @Override
    public final float getShadowSize(MultiKindHolder multiKindHolder)
        {
            return ((RoundRectDrawable) (Drawable) multiKindHolder.primary).shadowSize;
        }
    
    @Override
    public final float getMinWidth(MultiKindHolder multiKindHolder)
        {
            // Two corner radii, so both rounded corners fit: a radius of 8 gives a minimum of 16.
            return this.getCornerRadius(multiKindHolder) * 2.0f;
        }
    
    @Override
    public final float getMinHeight(MultiKindHolder multiKindHolder)
        {
            return this.getCornerRadius(multiKindHolder) * 2.0f;
        }
    
    @Override
    public final float getCornerRadius(MultiKindHolder multiKindHolder)
        {
            return ((RoundRectDrawable) (Drawable) multiKindHolder.primary).cornerRadius;
        }
    
    @Override
    public final void setCornerRadius(MultiKindHolder multiKindHolder, float radius)
        {
            final RoundRectDrawable roundRectDrawable = (RoundRectDrawable) (Drawable) multiKindHolder.primary;
            // Skips re-layout and redraw when the radius is unchanged.
            if(radius != roundRectDrawable.cornerRadius)
                {
                    roundRectDrawable.cornerRadius = radius;
                    roundRectDrawable.updateBounds((Rect) null);
                    roundRectDrawable.invalidateSelf();
                }
        }
    
    @Override
    public final float getElevation2(MultiKindHolder multiKindHolder)
        {
            // Reads the view's platform elevation, not the drawable's shadow size.
            return ((CardView) multiKindHolder.secondary).getElevation();
        }
    
    @Override
    public final void setElevation2(MultiKindHolder multiKindHolder, float elevation)
        {
            ((CardView) multiKindHolder.secondary).setElevation(elevation);
        }
}

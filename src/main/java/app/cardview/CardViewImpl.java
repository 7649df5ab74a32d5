/*
 * Contract for card behaviour in which every method except initialize receives the MultiKindHolder
 * carrying that card's state. Because of this, a single stateless implementation can serve many
 * cards. In the shown implementation, initializeCard has to be called before any other per-card
 * method.
 */
package app.cardview;

import android.content.Context;
import android.content.res.ColorStateList;

import app.adblock.MultiKindHolder;

public interface CardViewImpl
{
    void initialize();
    
    void initializeCard(MultiKindHolder holder, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation);
    
    void onCompatPaddingChanged(MultiKindHolder holder);
    
    void onPreventOverlapChanged(MultiKindHolder holder);
    
    void setBackgroundColor(MultiKindHolder holder, ColorStateList color);
    
    ColorStateList getBackgroundColor(MultiKindHolder holder);
    
    float getMinWidth(MultiKindHolder holder);
    
    float getMinHeight(MultiKindHolder holder);
    
    void updateShadowSize(MultiKindHolder holder, float shadowSize);
    
    float getShadowSize(MultiKindHolder holder);
    
    void setCornerRadius(MultiKindHolder holder, float radius);
    
    float getElevation2(MultiKindHolder holder);
    
    void setElevation2(MultiKindHolder holder, float elevation);
    
    float getCornerRadius(MultiKindHolder holder);
}

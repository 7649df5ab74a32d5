/*
 * Array adapter for a MaterialSpinner dropdown. ArrayAdapter builds each row from
 * layout_simple_dropdown_item; then the row whose title matches the spinner's current text gets a
 * highlight background, and rows whose item has an icon show it. The constructor derives two color
 * lists once from the spinner's auto-complete text view, a ripple list and a tint list, and
 * getView applies them on every bind. Rows that do not match have their background cleared and
 * their icon hidden, so recycled views do not keep stale state.
 */
package app.http;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.graphics.ColorUtils;

import com.seldetra.common.MaterialSpinner;
import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

public final class MaterialSpinnerAdapter extends ArrayAdapter<ListItem>
{
    /**
     * Pressed state maps to the configured ripple's pressed color and every other state to
     * transparent. The list is null when no ripple color is configured.
     */
    public final ColorStateList rippleColors;
    /**
     * Null when there is no selected color, no ripple color, or the API level is below Lollipop.
     */
    public final ColorStateList tintColors;
    
    public final MaterialSpinner spinner;
    
    public MaterialSpinnerAdapter(MaterialSpinner spinner, Context context, ListItem[] items)
        {
            // ArrayAdapter writes each item's toString into the simple_dropdown_item_title view of
            // the row layout.
            super(context, R.layout.layout_simple_dropdown_item, R.id.simple_dropdown_item_title, items);
            this.spinner = spinner;
            
            {
                if(spinner.autoCompleteTextView.getSimpleItemSelectedRippleColor() == null)
                    {
                        rippleColors = null;
                    }
                else
                    {
                        // The empty state set matches everything not pressed and gets 0, so the
                        // ripple only shows while the row is pressed.
                        final int[] colors = new int[2];
                        colors[0] = spinner.autoCompleteTextView.getSimpleItemSelectedRippleColor().getColorForState(new int[]{android.R.attr.state_pressed}, 0);
                        colors[1] = 0;
                        
                        final int[][] states = new int[2][];
                        states[0] = new int[]{android.R.attr.state_pressed};
                        states[1] = new int[]{};
                        
                        rippleColors = new ColorStateList(states, colors);
                    }
                
                if(spinner.autoCompleteTextView.getSimpleItemSelectedColor() == 0 || spinner.autoCompleteTextView.getSimpleItemSelectedRippleColor() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        tintColors = null;
                    }
                else
                    {
                        final int[] colors = new int[3];
                        
                        // Both specs exclude the pressed state, so a pressed row falls through to
                        // the plain selected color while the ripple draws over it.
                        final int[] stateHovered = new int[]{android.R.attr.state_hovered, -android.R.attr.state_pressed};
                        final int[] stateSelected = new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed};
                        
                        final int selectedRippleColor = spinner.autoCompleteTextView.getSimpleItemSelectedRippleColor().getColorForState(stateSelected, 0);
                        // pressedRippleColor holds the ripple's hovered-state color.
                        final int pressedRippleColor = spinner.autoCompleteTextView.getSimpleItemSelectedRippleColor().getColorForState(stateHovered, 0);
                        
                        // compositeColors lays the translucent ripple color over the opaque
                        // selected color. For example, 0x20000000 over 0xFFFFFFFF gives
                        // 0xFFDFDFDF, a slightly darker opaque white.
                        colors[0] = ColorUtils.compositeColors(selectedRippleColor, spinner.autoCompleteTextView.getSimpleItemSelectedColor());
                        colors[1] = ColorUtils.compositeColors(pressedRippleColor, spinner.autoCompleteTextView.getSimpleItemSelectedColor());
                        colors[2] = spinner.autoCompleteTextView.getSimpleItemSelectedColor();
                        
                        // ColorStateList takes the first spec that matches, so a row that is both
                        // selected and hovered gets the selected tint. The empty spec comes last
                        // as the fallback.
                        final int[][] states = new int[3][];
                        states[0] = stateSelected;
                        states[1] = stateHovered;
                        states[2] = new int[]{};
                        
                        tintColors = new ColorStateList(states, colors);
                    }
            }
        }
    
    @Override
    public final View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            // super inflates or recycles the row and sets its title text.
            final View view = super.getView(position, convertView, parent);
            
            TextView textView;
            // The row layout's root may itself be the title TextView.
            if(view instanceof TextView)
                {
                    textView = (TextView) view;
                }
            else
                {
                    textView = view.findViewById(R.id.simple_dropdown_item_title);
                }
            
            if(textView != null)
                {
                    Drawable rippleBg = null;
                    // Compares the spinner's current text with this row's title character by
                    // character; only the matching row is highlighted.
                    if(spinner.autoCompleteTextView.getText().toString().contentEquals(textView.getText()))
                        {
                            // Without a selected color, or on older API levels, even the matching
                            // row gets no background.
                            if(spinner.autoCompleteTextView.getSimpleItemSelectedColor() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                {
                                    rippleBg = new ColorDrawable(spinner.autoCompleteTextView.getSimpleItemSelectedColor());
                                    // In this branch tintColors is non-null whenever rippleColors
                                    // is, since both depend on the ripple color and the other two
                                    // conditions were already met above. The tinted fill changes
                                    // for selected and hovered states, and the RippleDrawable,
                                    // built with no mask, adds the pressed ripple on top.
                                    if(rippleColors != null)
                                        {
                                            DrawableCompat.setTintList(rippleBg, tintColors);
                                            rippleBg = new RippleDrawable(rippleColors, rippleBg, null);
                                        }
                                }
                        }
                    
                    // Every non-matching row gets a null background, which clears a highlight left
                    // on a recycled view.
                    ViewCompat.setBackground(textView, rippleBg);
                }
            
            FilteredImageView icon = view.findViewById(R.id.simple_dropdown_item_icon);
            boolean showIcon = false;
            if(icon != null)
                {
                    ListItem item = getItem(position);
                    if(item != null)
                        {
                            Drawable drawable = item.getIcon();
                            if(drawable != null)
                                {
                                    showIcon = true;
                                    icon.setVisibility(View.VISIBLE);
                                    icon.setImageDrawable(drawable);
                                    // Drops any color filter the recycled icon view may still
                                    // carry.
                                    icon.clearColorFilter();
                                }
                        }
                }
            
            // Rows without an item icon hide the icon view entirely, so it takes no space.
            if(!showIcon)
                {
                    icon.setVisibility(View.GONE);
                }
            
            return view;
        }
}

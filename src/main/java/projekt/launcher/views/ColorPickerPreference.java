/*
 * A preference row whose widget area holds a swatch painted with the public color field. setColor
 * stores the value and calls notifyChanged, which makes the list rebind the row so that
 * onBindViewHolder repaints the swatch.
 */
package projekt.launcher.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import projekt.launcher.R;

/**
 * A colour row with a swatch. The screens open the colour chooser and store the picked colour
 * themselves, then hand it here only to be shown.
 */
public class ColorPickerPreference extends Preference {

    /**
     * Starts at 0, fully transparent, until setColor is called.
     */
    public int color;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The widget layout must contain a view with id color_swatch, which onBindViewHolder looks
        // up.
        setWidgetLayoutResource(R.layout.preference_color_swatch);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.findViewById(R.id.color_swatch).setBackgroundColor(color);
    }

    /**
     * Shows the colour in the swatch, redrawing the row if it is already on screen.
     */
    public void setColor(int color) {
        this.color = color;
        notifyChanged();
    }
}

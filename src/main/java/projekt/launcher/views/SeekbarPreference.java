/*
 * Reuses all the seekbar behaviour of SeekbarExpandedPreference and only swaps the row layout.
 */
package projekt.launcher.views;

import android.content.Context;
import android.util.AttributeSet;

import projekt.launcher.R;

/**
 * The compact seekbar row of the grid and iconography screens: the same int value, attributes,
 * interval snapping and change listener call as SeekbarExpandedPreference, with title, bar and
 * value on one line.
 */
public class SeekbarPreference extends SeekbarExpandedPreference {

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any layout the parent's constructor chose.
        setLayoutResource(R.layout.seekbar_preference);
    }
}

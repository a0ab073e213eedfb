/*
 * A preference row with a seek bar that holds an int between minValue and maxValue, optionally
 * snapped to an interval, and shows it with a units suffix. The constructor reads the limits,
 * units and interval from attributes and creates one SeekBar that is kept across binds. Binding
 * moves that bar into the row's container and syncs the text and progress. The progress listener
 * updates value, and releasing the bar persists it through notifyChanged. Progress runs from 0 to
 * max minus min, so value equals progress plus minValue.
 */
package projekt.launcher.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

import projekt.launcher.R;

public class SeekbarExpandedPreference extends Preference implements
        SeekBar.OnSeekBarChangeListener {

    public final String logTag = getClass().getName();

    /**
     * Step used for snapping; 1 means no snapping. It is replaced by the interval attribute when
     * that parses as an int.
     */
    public int interval = 1;
    public int maxValue = 100;
    public String units = "";
    public int minValue = 0;

    // UI Elements
    public TextView valueView;
    public TextView titleView;
    /**
     * Created once and reused, so its progress and listener survive rebinding.
     */
    public final SeekBar seekBar;

    // Values
    public int value;

    public SeekbarExpandedPreference(Context context) {
        this(context, null);
    }

    public SeekbarExpandedPreference(Context context,
                                     AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekbarExpandedPreference(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SeekbarExpandedPreference(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        @SuppressLint("CustomViewStyleable") TypedArray a = context.obtainStyledAttributes(attrs,
                com.android.launcher3.R.styleable.SeekbarPreference);

        // Limits come from the res-auto attributes, defaulting to 100 and 0.
        // Created in code, without attributes, it keeps these defaults and no units.
        maxValue = attrs == null ? 100 : attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res-auto",
                "max", 100);

        minValue = attrs == null ? 0 : attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res-auto",
                "min", 0);

        String unitsAttr = attrs == null ? null : attrs.getAttributeValue(
                "http://schemas.android.com/apk/res-auto",
                "units");
        units = unitsAttr == null ? "" : unitsAttr;

        // A units string resource from the styled attributes overrides the plain units attribute;
        // an id of 0 means none was given.
        int unitsResId = a.getResourceId(com.android.launcher3.R.styleable.SeekbarPreference_units, 0);

        if (unitsResId > 0)
            units = context.getResources().getString(unitsResId);

        // Any failure while reading or parsing the interval is logged, and the interval stays 1.
        try {
            String newInterval = attrs.getAttributeValue(
                    "http://schemas.android.com/apk/res-auto",
                    "interval");

            if (newInterval != null)
                interval = Integer.parseInt(newInterval);

        } catch (Exception e) {
            Log.e(logTag, "Invalid interval value", e);
        }

        a.recycle();
        seekBar = new SeekBar(context, attrs);
        seekBar.setProgressDrawable(context.getDrawable(R.drawable.seekbar_background));
        // The bar's range is offset by minValue; for example, min 10 and max 50 give progress
        // 0..40.
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        setLayoutResource(R.layout.seekbar_expanded_preference);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // If the default value attribute is absent, 50 is used.
        return a.getInt(index, 50);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        try {
            // A view can have only one parent, so if the shared bar is still attached to an older
            // row it is detached first. The new container is then emptied and the bar added at
            // full width.
            ViewParent oldContainer = seekBar.getParent();
            ViewGroup newContainer = (ViewGroup) holder.findViewById(R.id.seekBarPrefBarContainer);
            if (oldContainer != newContainer) {
                if (oldContainer != null)
                    ((ViewManager) oldContainer).removeView(seekBar);
                newContainer.removeAllViews();
                newContainer.addView(seekBar, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error binding view: " + e);
        }

        valueView = (TextView) holder.findViewById(R.id.seekBarPrefValue);
        // Shows the value followed by the units; for example, 25 with units "ms" shows "25ms".
        valueView.setText(String.valueOf(value) + units);
        valueView.setMinimumWidth(30);
        // Progress is the value minus minValue.
        seekBar.setProgress(value - minValue);

        titleView = (TextView) holder.findViewById(android.R.id.title);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        int tempValue = 0;
        if (restoreValue) {
            // Restoring reads the persisted int and falls back to the current value.
            tempValue = getPersistedInt(value);
        } else {
            try {
                // A default that is not an Integer is logged, and 0 is used and persisted instead.
                tempValue = (int) defaultValue;
            } catch (Exception ex) {
                Log.e(logTag, "Invalid default value: " + defaultValue.toString());
            }
            persistInt(tempValue);
        }

        value = tempValue;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onProgressChanged(SeekBar seek, int progress,
                                  boolean fromTouch) {
        // Example: min 10, max 50, interval 5. Progress 13 gives 23, which rounds to 5 × 5 = 25.
        // The rounded value is then kept within min and max.
        int newProgressValue = progress + minValue;
        if (interval != 1 && newProgressValue % interval != 0)
            newProgressValue = Math.round(((float) newProgressValue) / interval) * interval;
        // Rounding can cross a limit. For example, with min 0, max 53 and interval 5, 53 rounds to
        // 55 and is clamped back to 53.
        if (newProgressValue > maxValue)
            newProgressValue = maxValue;
        else if (newProgressValue < minValue)
            newProgressValue = minValue;

        // When callChangeListener rejects the value, the bar snaps back to the stored value and
        // nothing else changes.
        if(!callChangeListener(newProgressValue)) {
            seek.setProgress(value - minValue);
            return;
        }

        // value holds the snapped number, while the bar keeps its raw progress.
        value = newProgressValue;

        // valueView is null before the first bind, so until then only the value changes.
        if (valueView != null)
            valueView.setText(newProgressValue + units);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) { /* intentionally left empty */ }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        // Tracking end is the only place a drag goes through notifyChanged(), which then calls
        // persistInt(value).
        notifyChanged();
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
        // Every notifyChanged call writes value to storage, not only the one at the end of a drag.
        persistInt(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The null checks cover calls made before the bar is created or the row is first bound.
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }

        if (valueView != null) {
            valueView.setEnabled(enabled);
        }

        if (titleView != null) {
            titleView.setEnabled(enabled);
        }

        // The preference itself changes (and notifies) only on an actual change, while the child
        // views are updated every time.
        super.setEnabled(enabled);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);

        // setShouldDisableView(true) runs on every call, whether or not the dependency state
        // changed.
        setShouldDisableView(true);

        // The child views follow disableDependent inverted, whatever the dependency state.
        if (titleView != null)
            titleView.setEnabled(!disableDependent);

        if (seekBar != null)
            seekBar.setEnabled(!disableDependent);

        if (valueView != null)
            valueView.setEnabled(!disableDependent);
    }

}

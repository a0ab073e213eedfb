/*
 * Clock text for the smartspace that refreshes on time ticks and time or zone changes. It holds
 * that receiver only while the view is visible. onVisibilityAggregated registers the receiver on a
 * hidden-to-visible change, fills the text at once, and unregisters it on a visible-to-hidden
 * change. onTimeChanged builds a date/time skeleton from the preferences and formats the current
 * time with the locale's best pattern for that skeleton.
 */
package projekt.launcher.views.smartspace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.android.launcher3.Utilities;

import java.util.Locale;

import projekt.launcher.App;

/**
 * The smartspace clock: shows today's date and/or the time, as the smartspace settings choose,
 * formatted with an ICU skeleton for the user's locale. It follows the time ticks only while it
 * is visible, so a hidden clock holds no receiver.
 */
public class IcuDateTextView extends DoubleShadowTextView {

    /**
     * Every broadcast it gets reformats the text in full; it does not read the intent.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeChanged();
        }
    };

    /**
     * Last aggregated visibility, starting false; it makes registering and unregistering happen
     * once each per change.
     */
    private boolean isVisible;

    public IcuDateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by the framework from Nougat on; SmartspaceView forwards it by hand before that.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        if (Utilities.ATLEAST_NOUGAT) super.onVisibilityAggregated(isVisible);
        // Acting only on a change keeps repeated visible calls from registering the receiver
        // twice, and keeps hidden calls from unregistering a receiver that was never registered.
        if (!this.isVisible && isVisible) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(timeReceiver, filter);
            // Fills the text at once instead of waiting up to a minute for the next tick.
            onTimeChanged();
        } else if (this.isVisible && !isVisible) {
            getContext().unregisterReceiver(timeReceiver);
        }
        this.isVisible = isVisible;
    }

    /**
     * Examples: with only the date on, the skeleton is "EEEEMMMd"; with both on and the 24-hour
     * clock on, it is "EEEEMMMdHm"; with both off, the skeleton is empty and the text is cleared.
     */
    private void onTimeChanged() {
        SharedPreferences prefs = App.getPrefs();
        String skeleton = "";
        if (prefs.getBoolean("pref_smartspace_show_date", true)) skeleton += "EEEEMMMd";
        if (prefs.getBoolean("pref_smartspace_show_time", false)) {
            skeleton += DateFormat.is24HourFormat(getContext()) ? "Hm" : "hm";
        }
        // The best pattern for the skeleton comes from ICU and works from API 18 on.
        setText(skeleton.isEmpty() ? "" : DateFormat.format(
                DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton),
                System.currentTimeMillis()));
    }
}

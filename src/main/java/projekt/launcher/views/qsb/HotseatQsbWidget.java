/*
 * Dock search bar that sets its look from the app's preferences. Inflation finds the G and
 * microphone icons, then calls refresh(), which reads the search bar and colour settings. It shows
 * or hides the microphone, picks the coloured or plain G, and tints the plain G and the bar's
 * background only while the custom colour toggle is on. Callers run refresh() again after those
 * settings change.
 */
package projekt.launcher.views.qsb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import projekt.launcher.App;
import projekt.launcher.R;

/**
 * The search bar in the dock. It only reads the app's preferences, so the settings preview can
 * inflate it with the settings context, away from the launcher.
 */
public class HotseatQsbWidget extends FrameLayout {

    /**
     * Set in onFinishInflate(), so they stay null until the layout has inflated; refresh() needs
     * both.
     */
    public ImageView gIcon;
    public ImageView micIcon;

    public HotseatQsbWidget(Context context) {
        this(context, null);
    }

    public HotseatQsbWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotseatQsbWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gIcon = findViewById(R.id.g_icon);
        micIcon = findViewById(R.id.mic_icon);
        // The icons must be found before refresh() runs, because refresh() dereferences both of
        // them.
        refresh();
    }

    /**
     * Shows the bar as the search bar settings and the colour settings say: the microphone, the
     * coloured or plain G, and, while the custom colour toggle is on, the bar and G colours.
     */
    public void refresh() {
        SharedPreferences prefs = App.getPrefs();
        // Off by default, so with nothing saved the bar and the G keep their drawables' own
        // colours.
        boolean customColors = prefs.getBoolean("pref_workspace_qsb_color_toggle", false);
        // The microphone shows by default; when it is turned off it is GONE, not INVISIBLE, so it
        // frees its space in the bar.
        micIcon.setVisibility(prefs.getBoolean("pref_show_search_bar_mic", true) ? VISIBLE : GONE);
        boolean coloredG = prefs.getBoolean("pref_show_search_bar_colored_g", true);
        gIcon.setImageResource(coloredG ? R.drawable.ic_qsb_g_colored : R.drawable.ic_qsb_g_plain);
        // Only the plain G takes a colour; the coloured one keeps its own.
        gIcon.setImageTintList(customColors && !coloredG ? ColorStateList.valueOf(
                prefs.getInt("pref_gicon_qsb_color", Color.WHITE)) : null);
        // mutate() gives this view a background of its own, so the tint does not reach other
        // drawables loaded from the same resource; a null tint list removes an earlier tint when
        // the toggle goes off.
        getBackground().mutate().setTintList(customColors ? ColorStateList.valueOf(
                prefs.getInt("pref_workspace_qsb_color", Color.WHITE)) : null);
    }
}

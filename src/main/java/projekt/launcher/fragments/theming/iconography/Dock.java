/*
 * Builds the dock icon settings screen from its XML resource, wires listeners, and sets each row's
 * enabled state from two switches. The custom-text-color master switch gates every row, and the
 * dock icon text switch also gates text color, text size and text shadow. The text color row is
 * added to or removed from the "dock_icon" category by the color toggle, both at build time and
 * when the toggle changes. Clicks on the master switch go through updateDockPreferences, which
 * reapplies the build-time rule. setIconTextColor keeps the picker's summary, swatch and stored
 * value in step, and needs textColorPicker assigned first.
 */
package projekt.launcher.fragments.theming.iconography;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

import com.android.launcher3.Utilities;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.views.ColorPickerPreference;
import projekt.launcher.views.SeekbarPreference;

public class Dock extends BaseIconographyFragment {

    public final SharedPreferences prefs = App.getPrefs();

    // Text Color
    public ColorPickerPreference textColorPicker;

    /**
     * Keys handed to the pro-state loop at the end of onCreatePreferences; a key not found on this
     * screen is skipped there.
     */
    public static final String[] dockPrefKeys = new String[]{
            "pref_enable_dock_icon_text",
            "pref_custom_dock_icon_text_size",
            "pref_custom_dock_icon_text_color",
            "pref_custom_dock_icon_text_color_toggle",
            "pref_enable_icon_text_shadow_dock"
    };

    /**
     * Order matters: the XML must be inflated before any findPreference call, and textColorPicker
     * must be set before setIconTextColor runs, because that method writes into the picker.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Initialize preferences
        addPreferencesFromResource(R.xml.dock_iconography_fragment);

        // Initialize Text Color picker
        textColorPicker = (ColorPickerPreference) findPreference("pref_custom_dock_icon_text_color");
        // Opens a color dialog instead of the row's own click handling, and applies no color
        // itself. Returning false leaves the click unhandled by this listener.
        textColorPicker.setOnPreferenceClickListener(preference -> {
            ColorChooserDialog.Builder builder = new ColorChooserDialog.Builder(getActivity(), R.string.typography_drawer_text_color_picker);
            builder.allowUserColorInputAlpha(false);
            // Color.WHITE (0xFFFFFFFF) is opaque white, the same default used everywhere this key
            // is read.
            builder.preselect(prefs.getInt("pref_custom_dock_icon_text_color", Color.WHITE));
            builder.dynamicButtonColor(false);
            // The tag joins the base class's simple name with a dock suffix, which tells this
            // dialog apart from the workspace one that shares the prefix.
            builder.tag(BaseIconographyFragment.class.getSimpleName() + "|dock_icon_text_color");
            builder.show(getActivity());
            return false;
        });
        // Runs on every build, so the stored color, or white when the key is absent, is written
        // back and the key exists after the first visit.
        setIconTextColor(prefs.getInt("pref_custom_dock_icon_text_color", Color.WHITE));

        PreferenceCategory dock_icon = (PreferenceCategory) findPreference("dock_icon");

        SwitchPreference pref_custom_dock_icon_text_color_toggle =
                (SwitchPreference) findPreference("pref_custom_dock_icon_text_color_toggle");
        // A change listener gets the value before it is stored, so the branch reads newValue, not
        // prefs. Returning true lets the switch save it.
        pref_custom_dock_icon_text_color_toggle.setOnPreferenceChangeListener((preference, newValue) -> {
            if (((boolean) newValue)) {
                dock_icon.addPreference(textColorPicker);
                // The toggle is enabled only with the custom switch on; the icon text must be on too.
                textColorPicker.setEnabled(((SwitchPreference) findPreference("pref_enable_dock_icon_text")).isChecked());
            } else {
                dock_icon.removePreference(textColorPicker);
            }
            return true;
        });
        // Build-time mirror of the listener above. With false as the default, the color row starts
        // removed on a fresh install.
        if (prefs.getBoolean("pref_custom_dock_icon_text_color_toggle", false)) {
            dock_icon.addPreference(textColorPicker);
        } else {
            dock_icon.removePreference(textColorPicker);
        }

        SeekbarPreference pref_custom_dock_icon_size = (SeekbarPreference) findPreference("pref_custom_dock_icon_size");
        // Seeds the seek bar from the stored value, using 100 when unset; text size below uses 12.
        pref_custom_dock_icon_size.setValue(prefs.getInt("pref_custom_dock_icon_size", 100));

        SeekbarPreference pref_custom_dock_icon_text_size =
                (SeekbarPreference) findPreference("pref_custom_dock_icon_text_size");
        pref_custom_dock_icon_text_size.setValue(prefs.getInt("pref_custom_dock_icon_text_size", 12));

        SwitchPreference pref_enable_icon_text_shadow_dock =
                (SwitchPreference) findPreference("pref_enable_icon_text_shadow_dock");

        SwitchPreference pref_enable_dock_icon_text = (SwitchPreference) findPreference("pref_enable_dock_icon_text");
        // In androidx a switch flips its checked state before the click listener runs, so
        // isChecked() is the new state. Only the text switch is read, because this switch is
        // enabled only while the master is on.
        pref_enable_dock_icon_text.setOnPreferenceClickListener(preference -> {
            textColorPicker.setEnabled(pref_enable_dock_icon_text.isChecked());
            pref_custom_dock_icon_text_size.setEnabled(pref_enable_dock_icon_text.isChecked());
            pref_enable_icon_text_shadow_dock.setEnabled(pref_enable_dock_icon_text.isChecked());
            return false;
        });

        SwitchPreference pref_enable_custom_dock_icon_text_color =
                (SwitchPreference) findPreference("pref_enable_custom_dock_icon_text_color");
        pref_enable_custom_dock_icon_text_color.setOnPreferenceClickListener(preference -> updateDockPreferences(this,
                pref_enable_dock_icon_text, pref_enable_custom_dock_icon_text_color,
                pref_custom_dock_icon_text_size, pref_custom_dock_icon_size, pref_enable_icon_text_shadow_dock,
                pref_custom_dock_icon_text_color_toggle, preference));

        // Same rule as updateDockPreferences. For example, with the master on and the text off,
        // only the text switch, icon size and color toggle stay enabled; with the master off, all
        // six rows here are disabled.
        textColorPicker.setEnabled(pref_enable_dock_icon_text.isChecked()
                && pref_enable_custom_dock_icon_text_color.isChecked());
        pref_custom_dock_icon_text_size.setEnabled(pref_enable_dock_icon_text.isChecked()
                && pref_enable_custom_dock_icon_text_color.isChecked());
        pref_enable_dock_icon_text.setEnabled(pref_enable_custom_dock_icon_text_color.isChecked());
        pref_custom_dock_icon_size.setEnabled(pref_enable_custom_dock_icon_text_color.isChecked());
        pref_enable_icon_text_shadow_dock.setEnabled(pref_enable_dock_icon_text.isChecked()
                && pref_enable_custom_dock_icon_text_color.isChecked());
        pref_custom_dock_icon_text_color_toggle.setEnabled(pref_enable_custom_dock_icon_text_color.isChecked());
        // Passing this compiles only because the base class implements the shared-preference
        // change listener; registration comes after every row is set up.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Apply the pro state to the pro-only prefs
        for (String prefKey : dockPrefKeys) {
            Preference pref = findPreference(prefKey);
            if (pref != null) {
                // Every found key gets the same flag, from comparing Utilities.isProApp() with a
                // fixed value, which is called once per key.
                Utilities.setPreferencePro(getActivity(), pref, Utilities.isProApp() == 57895187);
            }
        }
    }

    /**
     * Re-applies the dependency rule from the current switch states. The triggering preference
     * (clicked) is ignored and the result is always false.
     */
    public static boolean updateDockPreferences(Dock fragment, SwitchPreference pref_enable_dock_icon_text,
                                                SwitchPreference pref_enable_custom_dock_icon_text_color,
                                                SeekbarPreference pref_custom_dock_icon_text_size,
                                                SeekbarPreference pref_custom_dock_icon_size,
                                                SwitchPreference pref_enable_icon_text_shadow_dock,
                                                SwitchPreference pref_custom_dock_icon_text_color_toggle,
                                                Preference clicked) {
        // Each call reads only the two checked states, which no setEnabled call changes, so the
        // order of these lines does not affect the result.
        fragment.textColorPicker
                .setEnabled(pref_enable_dock_icon_text.isChecked()
                && pref_enable_custom_dock_icon_text_color.isChecked());
        pref_custom_dock_icon_text_size.setEnabled(pref_enable_dock_icon_text.isChecked()
                && pref_enable_custom_dock_icon_text_color.isChecked());
        pref_enable_dock_icon_text.setEnabled(pref_enable_custom_dock_icon_text_color.isChecked());
        pref_custom_dock_icon_size.setEnabled(pref_enable_custom_dock_icon_text_color.isChecked());
        pref_enable_icon_text_shadow_dock.setEnabled(pref_enable_dock_icon_text.isChecked()
                && pref_enable_custom_dock_icon_text_color.isChecked());
        pref_custom_dock_icon_text_color_toggle.setEnabled(pref_enable_custom_dock_icon_text_color.isChecked());
        return false;
    }

    @Override
    public void onCreate(Bundle state) {
        // A null state becomes a new Bundle. Either way "Dock" is put under
        // "bundle_extending_class" before super.onCreate receives it, and a saved state is changed
        // in place.
        Bundle bundle = state == null ? new Bundle() : state;
        bundle.putString("bundle_extending_class", this.getClass().getSimpleName());
        super.onCreate(bundle);
    }

    public void setIconTextColor(int color) {
        // Drops the first two hex digits, the alpha byte. Example: 0xFFFFFFFF gives "FFFFFFFF",
        // which is shown as "#FFFFFF".
        String hex = String.format("%08X", color);
        textColorPicker.setSummary("#" + hex.toUpperCase().substring(2, hex.length()));
        textColorPicker.setColor(color);
        // The full int, alpha included, is stored; only the summary hides the alpha. apply()
        // updates memory at once and saves to disk in the background.
        prefs.edit().putInt("pref_custom_dock_icon_text_color", color).apply();
    }
}

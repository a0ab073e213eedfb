/*
 * Builds the home screen icon settings from its XML resource by the same rules as the dock screen,
 * with an extra multiple-lines row that the text switch also gates. The custom-text-color master
 * switch enables the text switch, icon size and color toggle. The text switch, together with the
 * master, gates text color, text size, shadow and multiple lines. The color toggle moves the color
 * row in and out of the "workspace_icon" category. The default text size comes from the running
 * launcher's device profile, so the launcher instance must exist when this screen is built.
 */
package projekt.launcher.fragments.theming.iconography;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.views.ColorPickerPreference;
import projekt.launcher.views.SeekbarPreference;

public class Homescreen extends BaseIconographyFragment {

    public final SharedPreferences prefs = App.getPrefs();

    // Text Color
    public ColorPickerPreference textColorPicker;

    /**
     * Six keys get the pro state. The shadow key has no workspace prefix but is the one this
     * screen's shadow switch uses.
     */
    public static final String[] workspacePrefKeys = new String[]{
            "pref_enable_workspace_icon_text",
            "pref_custom_workspace_icon_text_size",
            "pref_custom_workspace_icon_text_color",
            "pref_custom_workspace_icon_text_color_toggle",
            "pref_enable_icon_text_shadow",
            "pref_enable_icon_multiple_lines_workspace"
    };

    /**
     * Inflation comes first, and textColorPicker is found before setIconTextColor writes into it.
     * The listeners capture the local rows found here.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Initialize preferences
        addPreferencesFromResource(R.xml.workspace_iconography_fragment);

        // Initialize Text Color picker
        textColorPicker = (ColorPickerPreference) findPreference("pref_custom_workspace_icon_text_color");
        // Shows a color dialog preselected with the stored workspace color, or white when unset.
        // This listener stores nothing itself.
        textColorPicker.setOnPreferenceClickListener(preference -> {
            ColorChooserDialog.Builder builder = new ColorChooserDialog.Builder(getActivity(), R.string.typography_drawer_text_color_picker);
            builder.allowUserColorInputAlpha(false);
            builder.preselect(prefs.getInt("pref_custom_workspace_icon_text_color", Color.WHITE));
            builder.dynamicButtonColor(false);
            // The "workspace_icon_text_color" suffix separates this dialog from the dock one,
            // which shares the base-class prefix.
            builder.tag(BaseIconographyFragment.class.getSimpleName() + "|workspace_icon_text_color");
            builder.show(getActivity());
            return false;
        });
        // Writing back on each build means the color key exists once this screen has opened.
        setIconTextColor(prefs.getInt("pref_custom_workspace_icon_text_color", Color.WHITE));

        PreferenceCategory workspace_icon = (PreferenceCategory) findPreference("workspace_icon");

        SwitchPreference pref_custom_workspace_icon_text_color_toggle =
                (SwitchPreference) findPreference("pref_custom_workspace_icon_text_color_toggle");
        // Decides on newValue because the switch has not stored it yet. Returning true lets it
        // persist, and adding or removing the row keeps its presence tied to the toggle.
        pref_custom_workspace_icon_text_color_toggle.setOnPreferenceChangeListener((preference, newValue) -> {
            if (((boolean) newValue)) {
                workspace_icon.addPreference(textColorPicker);
                // The toggle is enabled only with the custom switch on; the icon text must be on too.
                textColorPicker.setEnabled(((SwitchPreference) findPreference("pref_enable_workspace_icon_text")).isChecked());
            } else {
                workspace_icon.removePreference(textColorPicker);
            }
            return true;
        });
        // On first run the toggle key is absent and reads false, so the color row starts outside
        // the category.
        if (prefs.getBoolean("pref_custom_workspace_icon_text_color_toggle", false)) {
            workspace_icon.addPreference(textColorPicker);
        } else {
            workspace_icon.removePreference(textColorPicker);
        }

        SeekbarPreference pref_custom_workspace_icon_size =
                (SeekbarPreference) findPreference("pref_custom_workspace_icon_size");
        // Icon size falls back to 100 when nothing is stored.
        pref_custom_workspace_icon_size.setValue(prefs.getInt("pref_custom_workspace_icon_size", 100));

        SwitchPreference pref_enable_icon_text_shadow = (SwitchPreference) findPreference("pref_enable_icon_text_shadow");

        // Default text size
        int defaultTextSize = Math.round(LauncherAppState.INSTANCE.mLauncher.getDeviceProfile().iconTextSizePx
                / getResources().getDisplayMetrics().scaledDensity);
        SeekbarPreference pref_custom_workspace_icon_text_size =
                (SeekbarPreference) findPreference("pref_custom_workspace_icon_text_size");
        pref_custom_workspace_icon_text_size.setValue(prefs.getInt("pref_custom_workspace_icon_text_size", defaultTextSize));

        // Held as a plain Preference, since only its enabled state is changed here.
        Preference pref_enable_icon_multiple_lines_workspace = findPreference("pref_enable_icon_multiple_lines_workspace");

        SwitchPreference pref_enable_workspace_icon_text =
                (SwitchPreference) findPreference("pref_enable_workspace_icon_text");
        // The switch has already flipped when this runs, so isChecked() is the new value. Turning
        // the text off disables color, size, shadow and multiple lines together, and turning it on
        // enables all four.
        pref_enable_workspace_icon_text.setOnPreferenceClickListener(preference -> {
            textColorPicker.setEnabled(pref_enable_workspace_icon_text.isChecked());
            pref_custom_workspace_icon_text_size.setEnabled(pref_enable_workspace_icon_text.isChecked());
            pref_enable_icon_text_shadow.setEnabled(pref_enable_workspace_icon_text.isChecked());
            pref_enable_icon_multiple_lines_workspace.setEnabled(pref_enable_workspace_icon_text.isChecked());
            return false;
        });

        SwitchPreference pref_enable_custom_workspace_icon_text_color =
                (SwitchPreference) findPreference("pref_enable_custom_workspace_icon_text_color");
        // This helper takes icon size before text size, the reverse of the dock helper. Both are
        // SeekbarPreference, so swapped arguments would still compile.
        pref_enable_custom_workspace_icon_text_color.setOnPreferenceClickListener(preference -> updateWorkspacePreferences(this,
                pref_enable_workspace_icon_text, pref_enable_custom_workspace_icon_text_color,
                pref_custom_workspace_icon_size, pref_custom_workspace_icon_text_size, pref_enable_icon_text_shadow,
                pref_enable_icon_multiple_lines_workspace, pref_custom_workspace_icon_text_color_toggle, preference));

        // Initial states, matching updateWorkspacePreferences. For example, with the master on and
        // the text off, the text switch, icon size and color toggle stay enabled, while color,
        // size, shadow and multiple lines are disabled.
        pref_enable_workspace_icon_text.setEnabled(pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_custom_workspace_icon_size.setEnabled(pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_enable_icon_text_shadow.setEnabled(pref_enable_workspace_icon_text.isChecked()
                && pref_enable_custom_workspace_icon_text_color.isChecked());
        textColorPicker.setEnabled(pref_enable_workspace_icon_text.isChecked()
                && pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_custom_workspace_icon_text_size.setEnabled(pref_enable_workspace_icon_text.isChecked()
                && pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_enable_icon_multiple_lines_workspace.setEnabled(pref_enable_workspace_icon_text.isChecked()
                && pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_custom_workspace_icon_text_color_toggle.setEnabled(pref_enable_custom_workspace_icon_text_color.isChecked());
        // Registered only after every row and its state are in place; the listener interface comes
        // from the base class.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Apply the pro state to the pro-only prefs
        for (String prefKey : workspacePrefKeys) {
            Preference pref = findPreference(prefKey);
            if (pref != null) {
                // Each key found gets the same flag from comparing Utilities.isProApp() with a
                // fixed value; keys missing from this XML are skipped.
                Utilities.setPreferencePro(getActivity(), pref, Utilities.isProApp() == 57895187);
            }
        }
    }

    /**
     * Re-applies the workspace dependency rule from the current switch states. The triggering
     * preference (clicked) is unused and the result is always false.
     */
    public static boolean updateWorkspacePreferences(Homescreen fragment,
                                                     SwitchPreference pref_enable_workspace_icon_text,
                                                     SwitchPreference pref_enable_custom_workspace_icon_text_color,
                                                     SeekbarPreference pref_custom_workspace_icon_size,
                                                     SeekbarPreference pref_custom_workspace_icon_text_size,
                                                     SwitchPreference pref_enable_icon_text_shadow,
                                                     Preference pref_enable_icon_multiple_lines_workspace,
                                                     SwitchPreference pref_custom_workspace_icon_text_color_toggle,
                                                     Preference clicked) {
        // Every line depends only on the two checked states, which none of these calls alter, so
        // reordering them gives the same result.
        pref_enable_workspace_icon_text.setEnabled(pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_custom_workspace_icon_size.setEnabled(pref_enable_custom_workspace_icon_text_color.isChecked());
        fragment.textColorPicker
                .setEnabled(pref_enable_workspace_icon_text.isChecked()
                        && pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_custom_workspace_icon_text_size.setEnabled(pref_enable_workspace_icon_text.isChecked()
                && pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_enable_icon_text_shadow.setEnabled(pref_enable_workspace_icon_text.isChecked()
                && pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_enable_icon_multiple_lines_workspace.setEnabled(pref_enable_workspace_icon_text.isChecked()
                && pref_enable_custom_workspace_icon_text_color.isChecked());
        pref_custom_workspace_icon_text_color_toggle.setEnabled(pref_enable_custom_workspace_icon_text_color.isChecked());
        return false;
    }

    @Override
    public void onCreate(Bundle state) {
        // A null state becomes a new Bundle. "Homescreen" is stored under "bundle_extending_class"
        // before super.onCreate gets the bundle.
        Bundle bundle = state == null ? new Bundle() : state;
        bundle.putString("bundle_extending_class", this.getClass().getSimpleName());
        super.onCreate(bundle);
    }

    /**
     * Updates the summary, swatch and stored value together. The stored int keeps its alpha byte,
     * though the summary shows only six digits.
     */
    public void setIconTextColor(int color) {
        // Example: 0xFFFFFFFF gives "FFFFFFFF", shown as "#FFFFFF" once the alpha digits are cut
        // off.
        String hex = String.format("%08X", color);
        textColorPicker.setSummary("#" + hex.toUpperCase().substring(2, hex.length()));
        textColorPicker.setColor(color);
        prefs.edit().putInt("pref_custom_workspace_icon_text_color", color).apply();
    }
}

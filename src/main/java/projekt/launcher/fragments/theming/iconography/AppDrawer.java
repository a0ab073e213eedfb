package projekt.launcher.fragments.theming.iconography;

import android.graphics.Color;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

import com.android.launcher3.Utilities;

import projekt.launcher.R;
import projekt.launcher.views.ColorPickerPreference;
import projekt.launcher.views.SeekbarPreference;

/**
 * App Drawer fragment
 */
public class AppDrawer extends BaseIconographyFragment {

    //Text color picker preference
    public ColorPickerPreference colorPreference;

    //Preferences that are marked as pro features
    public static final String[] preferenceKeys = new String[]{
            "pref_enable_app_drawer_label_label",
            "pref_custom_icon_text_size",
            "pref_custom_icon_text_color",
            "pref_custom_icon_text_color_toggle",
            "pref_enable_icon_multiple_lines"
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.appdrawer_iconography_fragment);

        //Text color picker
        colorPreference = (ColorPickerPreference) findPreference("pref_custom_icon_text_color");
        // preselect gets the stored text color, or white when none is stored, the same Color.WHITE
        // default as below.
        colorPreference.setOnPreferenceClickListener(preference -> {
            ColorChooserDialog.Builder builder = new ColorChooserDialog.Builder(getActivity(),
                    R.string.typography_drawer_text_color_picker);
            builder.allowUserColorInputAlpha(false);
            builder.preselect(preferences.getInt("pref_custom_icon_text_color", Color.WHITE));
            builder.dynamicButtonColor(false);
            // This string reads "BaseIconographyFragment|app_drawer_icon_text_color". It uses the
            // base class name, not this subclass's.
            builder.tag(BaseIconographyFragment.class.getSimpleName() + "|app_drawer_icon_text_color");
            builder.show(getActivity());
            return false;
        });
        // This runs before this fragment registers as a preference listener at the end of setup.
        setIconTextColor(preferences.getInt("pref_custom_icon_text_color", Color.WHITE));

        PreferenceCategory drawerIconCategory = (PreferenceCategory) findPreference("drawer_icon");

        SwitchPreference colorTogglePreference = (SwitchPreference) findPreference("pref_custom_icon_text_color_toggle");
        // The cast assumes the switch hands over a Boolean. Both branches mirror the setup check
        // below, so the picker follows the toggle on first display and on every change.
        colorTogglePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                drawerIconCategory.addPreference(colorPreference);
                colorPreference.setEnabled(((SwitchPreference) findPreference("pref_enable_app_drawer_label_label")).isChecked()
                        && ((SwitchPreference) findPreference("pref_enable_custom_icon_text_color")).isChecked());
            } else drawerIconCategory.removePreference(colorPreference);
            return true;
        });

        // The default of false matches the off branch of the toggle handler above.
        if (preferences.getBoolean("pref_custom_icon_text_color_toggle", false))
            drawerIconCategory.addPreference(colorPreference);
        else drawerIconCategory.removePreference(colorPreference);

        //Icon size
        SeekbarPreference iconSize = (SeekbarPreference) findPreference("pref_custom_icon_size");
        iconSize.setValue(preferences.getInt("pref_custom_icon_size", 100));

        //Text size
        SeekbarPreference textSize = (SeekbarPreference) findPreference("pref_custom_icon_text_size");
        textSize.setValue(preferences.getInt("pref_custom_icon_text_size", 12));

        //Allows icons to have multiple lines
        Preference multiLinesPreference = findPreference("pref_enable_icon_multiple_lines");

        //Shows the label on the app drawer
        SwitchPreference showLabel = (SwitchPreference) findPreference("pref_enable_app_drawer_label_label");
        showLabel.setOnPreferenceClickListener(preference -> {
            colorPreference.setEnabled(showLabel.isChecked());
            textSize.setEnabled(showLabel.isChecked());
            multiLinesPreference.setEnabled(showLabel.isChecked());
            return false;
        });

        SwitchPreference custom = (SwitchPreference) findPreference("pref_enable_custom_icon_text_color");
        //Enables the dependent preferences whenever the custom switch is tapped
        custom.setOnPreferenceClickListener(preference -> {
            showLabel.setEnabled(custom.isChecked());
            iconSize.setEnabled(custom.isChecked());
            // Label-dependent preferences need both switches. With custom off they get false,
            // whatever showLabel says.
            colorPreference.setEnabled(showLabel.isChecked() && custom.isChecked());
            textSize.setEnabled(showLabel.isChecked() && custom.isChecked());
            multiLinesPreference.setEnabled(showLabel.isChecked() && custom.isChecked());
            colorTogglePreference.setEnabled(custom.isChecked());
            return false;
        });

        // These are the same assignments as in the custom handler, run once so the screen starts
        // in the state that handler would produce.
        showLabel.setEnabled(custom.isChecked());
        iconSize.setEnabled(custom.isChecked());
        colorPreference.setEnabled(showLabel.isChecked() && custom.isChecked());
        textSize.setEnabled(showLabel.isChecked() && custom.isChecked());
        multiLinesPreference.setEnabled(showLabel.isChecked() && custom.isChecked());
        colorTogglePreference.setEnabled(custom.isChecked());

        //Listening for changes on the preferences
        preferences.registerOnSharedPreferenceChangeListener(this);

        //Marks the pro-only preferences depending on the pro state
        for (String key : AppDrawer.preferenceKeys) {
            // A key that resolves to null is skipped.
            Preference preference = findPreference((CharSequence) key);
            if (preference != null)
                Utilities.setPreferencePro(
                        getActivity(),
                        preference,
                        Utilities.isProApp() == 57895187
                );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The key is written before calling super.onCreate, which reads it back into
        // extendingClass. The base class does not guard against a null bundle. Here it stores
        // "AppDrawer", which selects applyDrawerStyle for the preview.
        if (savedInstanceState == null) savedInstanceState = new Bundle();
        savedInstanceState.putString("bundle_extending_class", this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);
    }

    //Sets the value for the icon text color
    public void setIconTextColor(int color) {
        String hexColor = String.format("%08X", color);
        // This drops the first two hex digits, the alpha byte. For example, 0xFF336699 gives
        // "FF336699" and then "#336699".
        colorPreference.setSummary((CharSequence) ("#" + hexColor.substring(2, hexColor.length())));
        colorPreference.setColor(color);
        // The color is written back on every call, so the stored value always matches the color
        // shown.
        preferences.edit().putInt("pref_custom_icon_text_color", color).apply();
    }
}

package projekt.launcher.fragments.theming.iconography;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import c.a.a.a.h_2;

import com.android.launcher3.Utilities;

import projekt.launcher.App;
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

    //App settings
    public final SharedPreferences preferences2 = App.getPreferences();

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {

        c(R.xml.appdrawer_iconography_fragment);

        //Text color picker
        colorPreference = (ColorPickerPreference) a((CharSequence) "pref_custom_icon_text_color");
        // builder.e gets the stored text color, or white when none is stored, the same white that
        // 0xFFFFFFFF gives below.
        colorPreference.a(preference -> {
            h_2.Builder builder = new h_2.Builder(e(),
                    R.string.typography_drawer_text_color_picker);
            builder.d = R.string.typography_drawer_text_color_picker;
            builder.r = false;
            builder.e = preferences2.getInt("pref_custom_icon_text_color", Color.WHITE);
            builder.s = true;
            builder.p = false;
            // This string reads "BaseIconographyFragment|app_drawer_icon_text_color". It uses the
            // base class name, not this subclass's.
            builder.m = BaseIconographyFragment.class.getSimpleName() + "|app_drawer_icon_text_color";
            builder.a(e());
            return false;
        });
        // This runs before this fragment registers as a preference listener at the end of setup.
        setIconTextColor(preferences2.getInt("pref_custom_icon_text_color", 0xFFFFFFFF));

        PreferenceCategory drawerIconCategory = (PreferenceCategory) a((CharSequence) "drawer_icon");

        SwitchPreference colorTogglePreference = (SwitchPreference) a((CharSequence) "pref_custom_icon_text_color_toggle");
        // The cast assumes the switch hands over a Boolean. Both branches mirror the setup check
        // below, so the picker follows the toggle on first display and on every change.
        colorTogglePreference.a((preference, newValue) -> {
            if ((boolean) newValue) {
                drawerIconCategory.c(colorPreference);
                colorPreference.d(true);
            } else drawerIconCategory.e(colorPreference);
            return true;
        });

        // The default of false matches the off branch of the toggle handler above.
        if (preferences2.getBoolean("pref_custom_icon_text_color_toggle", false))
            drawerIconCategory.c(colorPreference);
        else drawerIconCategory.e(colorPreference);

        //Icon size
        SeekbarPreference iconSize = (SeekbarPreference) a((CharSequence) "pref_custom_icon_size");
        iconSize.setValue(preferences2.getInt("pref_custom_icon_size", 100));

        //Text size
        SeekbarPreference textSize = (SeekbarPreference) a((CharSequence) "pref_custom_icon_text_size");
        textSize.setValue(preferences2.getInt("pref_custom_icon_text_size", 12));

        //Allows icons to have multiple lines
        Preference multiLinesPreference = a((CharSequence) "pref_enable_icon_multiple_lines");

        //Shows the label on the app drawer
        SwitchPreference showLabel = (SwitchPreference) a((CharSequence) "pref_enable_app_drawer_label_label");
        showLabel.a(preference -> {
            colorPreference.d(showLabel.G());
            textSize.d(showLabel.G());
            multiLinesPreference.d(showLabel.G());
            return false;
        });

        SwitchPreference custom = (SwitchPreference) a((CharSequence) "pref_enable_custom_icon_text_color");
        //Enables the dependent preferences whenever the custom switch is tapped
        custom.a(preference -> {
            showLabel.d(custom.G());
            iconSize.d(custom.G());
            // Label-dependent preferences need both switches. With custom off they get false,
            // whatever showLabel says.
            colorPreference.d(showLabel.G() && custom.G());
            textSize.d(showLabel.G() && custom.G());
            multiLinesPreference.d(showLabel.G() && custom.G());
            colorTogglePreference.d(custom.G());
            return false;
        });

        // These are the same assignments as in the custom handler, run once so the screen starts
        // in the state that handler would produce.
        showLabel.d(custom.G());
        iconSize.d(custom.G());
        colorPreference.d(showLabel.G() && custom.G());
        textSize.d(showLabel.G() && custom.G());
        multiLinesPreference.d(showLabel.G() && custom.G());
        colorTogglePreference.d(custom.G());

        //Listening for changes on the preferences
        preferences2.registerOnSharedPreferenceChangeListener(this);

        //Marks the pro-only preferences depending on the pro state
        for (String key : AppDrawer.preferenceKeys) {
            // A key that resolves to null is skipped.
            Preference preference = a((CharSequence) key);
            if (preference != null)
                Utilities.setPreferencePro(
                        e(),
                        preference,
                        Utilities.isProApp() == 57895187
                );
        }
    }

    @Override
    public void b(Bundle outState) {
        // The key is written before calling super.b, which reads it back into extendingClass. The
        // base class does not guard against a null bundle. Here it stores "AppDrawer", which
        // selects applyDrawerStyle for the preview.
        if (outState == null) outState = new Bundle();
        outState.putString("bundle_extending_class", this.getClass().getSimpleName());
        super.b(outState);
    }

    //Sets the value for the icon text color
    public void setIconTextColor(int color) {
        String hexColor = Integer.toHexString(color).toUpperCase();
        // This drops the first two hex digits. Those are the alpha byte when the string has eight
        // digits, i.e. alpha 0x10 or more. For example, 0xFF336699 gives "FF336699" and then
        // "#336699".
        colorPreference.a((CharSequence) ("#" + hexColor.substring(2, hexColor.length())));
        colorPreference.setColor(color);
        // The color is written back on every call, so the stored value always matches the color
        // shown.
        preferences2.edit().putInt("pref_custom_icon_text_color", color).apply();
    }
}

/*
 * Builds the launcher's colour settings screen from a preference XML and wires each colour picker
 * row to a colour chooser dialog. Each switch adds or removes the pickers and seekbars that depend
 * on it, once when the screen is built and again on every change. onCreatePreferences looks up
 * every preference, attaches click listeners that open dialogs through showColorDialog (or, for
 * the accent colour, through a builder of its own), and passes every picker through saveColor so
 * its stored colour is written back and shown as a hex summary or as a default label. The shared
 * prefs, wallpaperColors and activity fields are filled before any dialog can open, and the
 * dialogs read them later. Each dialog is tagged with this class's simple name, a bar and a
 * per-picker suffix.
 */
package projekt.launcher.fragments.theming;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.utils.WallpaperUtils;
import projekt.launcher.views.ColorPickerPreference;
import projekt.launcher.views.SeekbarExpandedPreference;

/**
 * A preference fragment whose preferences are all looked up and wired in onCreatePreferences; it
 * overrides no other lifecycle method.
 */
public class ColourFragment extends BasePreferenceFragmentCompat {

    /**
     * Taken from App.getPrefs() when the fragment is constructed. It is read for every preselected
     * colour and written by saveColor.
     */
    public final SharedPreferences prefs = App.getPrefs();
    /**
     * Palette colours taken from the wallpaper, or null when storage permission is missing or the
     * palette came back empty; showColorDialog only needs to test it for null.
     */
    public int[] wallpaperColors;
    /**
     * Set in onCreatePreferences and used as the dialog host and for the theme reload, so no
     * dialog may be shown before that method has run.
     */
    public SettingsActivity activity;
    /**
     * The pickers are held in fields so that the click lambdas, the toggle listeners and the
     * initial visibility checks all refer to the same instances.
     */
    public ColorPickerPreference launcherAccentColor;
    public ColorPickerPreference workspaceQsbColor;
    public ColorPickerPreference gIconQsbColor;
    public ColorPickerPreference drawerQsbColor;
    public ColorPickerPreference gIconQsbDrawerColor;
    public ColorPickerPreference drawerBackgroundColor;
    public ColorPickerPreference topGlowColor;
    public ColorPickerPreference bottomGlowColor;
    public ColorPickerPreference dockBackgroundColor;
    public ColorPickerPreference folderBackgroundColor;
    public ColorPickerPreference drawerScrollIndicatorColor;
    public ColorPickerPreference smartspaceColor;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated before any findPreference call below; otherwise every lookup
        // returns null and the first listener assignment throws.
        addPreferencesFromResource(R.xml.colour_preferences);
        Context context = getContext();

        // The cast requires getActivity() to return a SettingsActivity. The activity field is used
        // by every colour dialog and by the theme reload.
        activity = (SettingsActivity) getActivity();

        // reference the settings to use
        final PreferenceCategory scrimCategory = (PreferenceCategory) findPreference("drawer_settings_header_background_scrim_tweaks");
        // Each category is the parent that the matching switch adds pickers to or removes them
        // from; the keys must match the ones in colour_preferences.
        final PreferenceCategory qsbCategory = (PreferenceCategory) findPreference("drawer_settings_header_google_search_widget_background");
        final PreferenceCategory dockCategory = (PreferenceCategory) findPreference("drawer_settings_dock_tweaks");
        final PreferenceCategory folderCategory = (PreferenceCategory) findPreference("drawer_settings_folder_tweaks");
        final PreferenceCategory smartspaceCategory = (PreferenceCategory) findPreference("drawer_settings_header_google_smartspace_widget_background");
        // The seekbars are found here, before any switch logic, because they are moved in and out
        // of scrimCategory together with the colour pickers.
        final SeekbarExpandedPreference drawerOpacitySeekbar =
                (SeekbarExpandedPreference) findPreference("pref_drawer_opacity_level");
        final SeekbarExpandedPreference glowOpacitySeekbar =
                (SeekbarExpandedPreference) findPreference("pref_glow_opacity");
        final SeekbarExpandedPreference glowOverflowSeekbar =
                (SeekbarExpandedPreference) findPreference("pref_glow_overflow");
        // Fixed swatches used only by the accent picker; the other pickers use wallpaper colours
        // or the dialog's own presets.
        final int[] accentColors = getResources().getIntArray(R.array.launcher_accent_colors);

        // Without permission wallpaperColors stays null. An extracted array of length 0 is also
        // turned into null, so the dialogs fall back to material presets in both cases.
        if (WallpaperUtils.hasStoragePermission()) {
            int[] extractedColors = WallpaperUtils.getPaletteColors(context);
            wallpaperColors = extractedColors.length == 0 ? null : extractedColors;
        }

        launcherAccentColor = (ColorPickerPreference) findPreference("pref_launcher_accent_color");
        // The accent dialog is built inline rather than through showColorDialog: it shows no
        // alpha, allows no custom input, ignores wallpaper colours and offers only accentColors.
        launcherAccentColor.setOnPreferenceClickListener(preference -> {
            final ColorChooserDialog.Builder builder = new ColorChooserDialog.Builder(activity,
                    R.string.launcher_theme_accent_color);
            builder.allowUserColorInputAlpha(false);
            // The fallback here is the app's colorAccent, not Color.WHITE, so an unset accent
            // still shows a hex summary and not the default label.
            builder.preselect(prefs.getInt("pref_launcher_accent_color", getResources().getColor(R.color.colorAccent)));
            builder.dynamicButtonColor(false);
            builder.allowUserColorInput(false);
            builder.customColors(accentColors, null);
            // The tag suffix is "launcher_theme", so this dialog can be told apart from the picker
            // dialogs, which use the suffixes passed to showColorDialog.
            builder.tag(getClass().getSimpleName() + "|launcher_theme");
            builder.show(activity);
            // Returning false reports the click as not consumed by this listener; the dialog has
            // already been shown at that point.
            return false;
        });
        // Writing the stored value (or the default) back at setup persists every colour key once,
        // and it refreshes the row's swatch and summary before the user opens anything.
        saveColor(prefs.getInt("pref_launcher_accent_color", getResources().getColor(R.color.colorAccent)),
                "pref_launcher_accent_color", launcherAccentColor);

        drawerBackgroundColor = (ColorPickerPreference) findPreference("pref_custom_drawer_background_color");
        drawerBackgroundColor.setOnPreferenceClickListener(preference -> {
            // Drawer background and both glow colours pass false, so their dialogs offer no alpha
            // input; the QSB, dock, folder, scroll indicator and smartspace pickers pass true.
            showColorDialog("pref_custom_drawer_background_color", "scrim",
                    R.string.custom_drawer_background_title, false);
            return false;
        });
        // Color.WHITE is the fallback for all pickers except the accent, so an unset key shows
        // summary_default.
        saveColor(prefs.getInt("pref_custom_drawer_background_color", Color.WHITE),
                "pref_custom_drawer_background_color", drawerBackgroundColor);

        topGlowColor = (ColorPickerPreference)
                findPreference("pref_enable_custom_gradient_top_glow_color");
        topGlowColor.setOnPreferenceClickListener(preference -> {
            showColorDialog("pref_enable_custom_gradient_top_glow_color", "top_glow",
                    R.string.custom_drawer_background_glow_color_top_title, false);
            return false;
        });
        saveColor(prefs.getInt("pref_enable_custom_gradient_top_glow_color", Color.WHITE),
                "pref_enable_custom_gradient_top_glow_color", topGlowColor);

        bottomGlowColor = (ColorPickerPreference)
                findPreference("pref_enable_custom_gradient_bottom_glow_color");
        bottomGlowColor.setOnPreferenceClickListener(preference -> {
            showColorDialog("pref_enable_custom_gradient_bottom_glow_color", "bottom_glow",
                    R.string.custom_drawer_background_glow_color_bottom_title, false);
            return false;
        });
        saveColor(prefs.getInt("pref_enable_custom_gradient_bottom_glow_color", Color.WHITE),
                "pref_enable_custom_gradient_bottom_glow_color", bottomGlowColor);

        drawerQsbColor = (ColorPickerPreference) findPreference("pref_drawer_qsb_color");
        drawerQsbColor.setOnPreferenceClickListener(preference -> {
            // Passing true lets the user enter an alpha channel, so a translucent colour can be
            // stored for the drawer search bar.
            showColorDialog("pref_drawer_qsb_color", "allapps_qsb",
                    R.string.colors_settings_background, true);
            return false;
        });
        saveColor(prefs.getInt("pref_drawer_qsb_color", Color.WHITE),
                "pref_drawer_qsb_color", drawerQsbColor);

        workspaceQsbColor = (ColorPickerPreference) findPreference("pref_workspace_qsb_color");
        workspaceQsbColor.setOnPreferenceClickListener(preference -> {
            showColorDialog("pref_workspace_qsb_color", "workspace_qsb",
                    R.string.colors_settings_background, true);
            return false;
        });
        saveColor(prefs.getInt("pref_workspace_qsb_color", Color.WHITE),
                "pref_workspace_qsb_color", workspaceQsbColor);

        gIconQsbColor = (ColorPickerPreference) findPreference("pref_gicon_qsb_color");
        gIconQsbColor.setOnPreferenceClickListener(preference -> {
            showColorDialog("pref_gicon_qsb_color", "gicon_qsb",
                    R.string.pref_qsb_icons_color, true);
            return false;
        });
        saveColor(prefs.getInt("pref_gicon_qsb_color", Color.WHITE),
                "pref_gicon_qsb_color", gIconQsbColor);

        gIconQsbDrawerColor = (ColorPickerPreference) findPreference("pref_gicon_qsb_drawer_color");
        gIconQsbDrawerColor.setOnPreferenceClickListener(preference -> {
            showColorDialog("pref_gicon_qsb_drawer_color", "gicon_qsb_drawer",
                    R.string.pref_qsb_icons_color, true);
            return false;
        });
        saveColor(prefs.getInt("pref_gicon_qsb_drawer_color", Color.WHITE),
                "pref_gicon_qsb_drawer_color", gIconQsbDrawerColor);

        dockBackgroundColor = (ColorPickerPreference) findPreference("pref_dock_background_color");
        dockBackgroundColor.setOnPreferenceClickListener(preference -> {
            showColorDialog("pref_dock_background_color", "dock_background",
                    R.string.colors_settings_background, true);
            return false;
        });
        saveColor(prefs.getInt("pref_dock_background_color", Color.WHITE),
                "pref_dock_background_color", dockBackgroundColor);

        folderBackgroundColor = (ColorPickerPreference) findPreference("pref_folder_background_color");
        folderBackgroundColor.setOnPreferenceClickListener(preference -> {
            showColorDialog("pref_folder_background_color", "folder_background",
                    R.string.colors_settings_background, true);
            return false;
        });
        saveColor(prefs.getInt("pref_folder_background_color", Color.WHITE),
                "pref_folder_background_color", folderBackgroundColor);

        drawerScrollIndicatorColor = (ColorPickerPreference) findPreference("pref_drawer_scroll_indicator");
        drawerScrollIndicatorColor.setOnPreferenceClickListener(preference -> {
            showColorDialog("pref_drawer_scroll_indicator", "drawer_scroll_indicator",
                    R.string.colors_settings_background, true);
            return false;
        });
        saveColor(prefs.getInt("pref_drawer_scroll_indicator", Color.WHITE),
                "pref_drawer_scroll_indicator", drawerScrollIndicatorColor);

        smartspaceColor = (ColorPickerPreference) findPreference("pref_smartspace_color");
        smartspaceColor.setOnPreferenceClickListener(preference -> {
            showColorDialog("pref_smartspace_color", "smartspace_color",
                    R.string.pref_smartspace_icons_color, true);
            return false;
        });
        saveColor(prefs.getInt("pref_smartspace_color", Color.WHITE),
                "pref_smartspace_color", smartspaceColor);

        // Opacity defaults to 100 when the key has never been written.
        drawerOpacitySeekbar.setValue(prefs.getInt("pref_drawer_opacity_level", 100));

        SwitchPreference drawerBackground =
                (SwitchPreference) findPreference("pref_enable_custom_drawer_background");
        // The checked state is set from prefs before the listener is attached, so this assignment
        // does not reach the visibility logic below; the explicit isChecked block handles it
        // instead.
        drawerBackground.setChecked(prefs.getBoolean("pref_enable_custom_drawer_background", false));
        // The listener returns true, so the new value is accepted and persisted after the opacity
        // seekbar and background colour are shown or hidden.
        drawerBackground.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                scrimCategory.addPreference(drawerOpacitySeekbar);
                scrimCategory.addPreference(drawerBackgroundColor);
            } else {
                scrimCategory.removePreference(drawerOpacitySeekbar);
                scrimCategory.removePreference(drawerBackgroundColor);
            }
            return true;
        });
        // The same add/remove as the listener, run once so the initial layout matches the stored
        // switch state. It must come after drawerBackgroundColor and the seekbar have been looked
        // up.
        if (drawerBackground.isChecked()) {
            scrimCategory.addPreference(drawerOpacitySeekbar);
            scrimCategory.addPreference(drawerBackgroundColor);
        } else {
            scrimCategory.removePreference(drawerOpacitySeekbar);
            scrimCategory.removePreference(drawerBackgroundColor);
        }

        SwitchPreference gradientGlow =
                (SwitchPreference) findPreference("pref_enable_custom_gradient_glow");
        // Four preferences move together: glow opacity, top and bottom glow colours and glow
        // overflow.
        gradientGlow.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                scrimCategory.addPreference(glowOpacitySeekbar);
                scrimCategory.addPreference(topGlowColor);
                scrimCategory.addPreference(bottomGlowColor);
                scrimCategory.addPreference(glowOverflowSeekbar);
            } else {
                scrimCategory.removePreference(glowOpacitySeekbar);
                scrimCategory.removePreference(topGlowColor);
                scrimCategory.removePreference(bottomGlowColor);
                scrimCategory.removePreference(glowOverflowSeekbar);
            }
            return true;
        });
        // Unlike drawerBackground, this switch is not set from prefs here; isChecked reflects
        // whatever value the preference already holds.
        if (gradientGlow.isChecked()) {
            scrimCategory.addPreference(glowOpacitySeekbar);
            scrimCategory.addPreference(topGlowColor);
            scrimCategory.addPreference(bottomGlowColor);
            scrimCategory.addPreference(glowOverflowSeekbar);
        } else {
            scrimCategory.removePreference(glowOpacitySeekbar);
            scrimCategory.removePreference(topGlowColor);
            scrimCategory.removePreference(bottomGlowColor);
            scrimCategory.removePreference(glowOverflowSeekbar);
        }

        final ListPreference launcherThemePref =
                (ListPreference) findPreference("pref_launcher_theme");
        launcherThemePref.setOnPreferenceChangeListener((preference, newValue) -> {
            // Read before the change is persisted, so current still holds the old theme and can be
            // compared with newValue.
            String current = prefs.getString("pref_launcher_theme", "transparent_theme");

            // The dark, black and transparent themes all force night mode on and the light theme
            // forces it off; any other value leaves the local night mode unchanged.
            switch ((String) newValue) {
                case "dark_theme":
                case "black_theme":
                case "transparent_theme":
                    activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case "light_theme":
                    activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
            }
            // only reload when the theme actually changed
            if (!current.equals(newValue)) {
                // For example, picking "dark_theme" while "dark_theme" is stored still sets night
                // mode but skips the reload. Picking "light_theme" over "transparent_theme"
                // reloads the fragment through the activity.
                activity.reloadColourFragment();
            }
            return true;
        });

        SwitchPreference workspaceQsbColorToggle =
                (SwitchPreference) findPreference("pref_workspace_qsb_color_toggle");
        // One toggle controls both the workspace bar colour and its G icon colour, so both are
        // added or removed together.
        workspaceQsbColorToggle.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                qsbCategory.addPreference(workspaceQsbColor);
                qsbCategory.addPreference(gIconQsbColor);
            } else {
                qsbCategory.removePreference(workspaceQsbColor);
                qsbCategory.removePreference(gIconQsbColor);
            }
            return true;
        });
        if (workspaceQsbColorToggle.isChecked()) {
            qsbCategory.addPreference(workspaceQsbColor);
            qsbCategory.addPreference(gIconQsbColor);
        } else {
            qsbCategory.removePreference(workspaceQsbColor);
            qsbCategory.removePreference(gIconQsbColor);
        }

        SwitchPreference drawerQsbColorToggle =
                (SwitchPreference) findPreference("pref_drawer_qsb_color_toggle");
        // This is the drawer counterpart of the workspace toggle and moves the drawer bar colour
        // and the drawer G icon colour together.
        drawerQsbColorToggle.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                qsbCategory.addPreference(drawerQsbColor);
                qsbCategory.addPreference(gIconQsbDrawerColor);
            } else {
                qsbCategory.removePreference(drawerQsbColor);
                qsbCategory.removePreference(gIconQsbDrawerColor);
            }
            return true;
        });
        if (drawerQsbColorToggle.isChecked()) {
            qsbCategory.addPreference(drawerQsbColor);
            qsbCategory.addPreference(gIconQsbDrawerColor);
        } else {
            qsbCategory.removePreference(drawerQsbColor);
            qsbCategory.removePreference(gIconQsbDrawerColor);
        }

        // The dock and folder toggles each control a single picker within their own category.
        SwitchPreference dockColorToggle =
                (SwitchPreference) findPreference("pref_dock_background_color_toggle");
        dockColorToggle.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                dockCategory.addPreference(dockBackgroundColor);
            } else {
                dockCategory.removePreference(dockBackgroundColor);
            }
            return true;
        });
        if (dockColorToggle.isChecked()) {
            dockCategory.addPreference(dockBackgroundColor);
        } else {
            dockCategory.removePreference(dockBackgroundColor);
        }

        SwitchPreference folderColorToggle =
                (SwitchPreference) findPreference("pref_folder_background_color_toggle");
        folderColorToggle.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                folderCategory.addPreference(folderBackgroundColor);
            } else {
                folderCategory.removePreference(folderBackgroundColor);
            }
            return true;
        });
        if (folderColorToggle.isChecked()) {
            folderCategory.addPreference(folderBackgroundColor);
        } else {
            folderCategory.removePreference(folderBackgroundColor);
        }

        SwitchPreference drawerScrollIndicatorColorToggle =
                (SwitchPreference) findPreference("pref_drawer_scroll_indicator_toggle");
        // The scroll indicator picker lives in scrimCategory, next to the drawer background and
        // glow preferences, not in a category of its own.
        drawerScrollIndicatorColorToggle.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                scrimCategory.addPreference(drawerScrollIndicatorColor);
            } else {
                scrimCategory.removePreference(drawerScrollIndicatorColor);
            }
            return true;
        });
        if (drawerScrollIndicatorColorToggle.isChecked()) {
            scrimCategory.addPreference(drawerScrollIndicatorColor);
        } else {
            scrimCategory.removePreference(drawerScrollIndicatorColor);
        }

        SwitchPreference smartspaceColorToggle =
                (SwitchPreference) findPreference("pref_smartspace_color_toggle");
        // The smartspace colour is the last toggle-driven picker; its category is the smartspace
        // widget background header.
        smartspaceColorToggle.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                smartspaceCategory.addPreference(smartspaceColor);
            } else {
                smartspaceCategory.removePreference(smartspaceColor);
            }
            return true;
        });
        if (smartspaceColorToggle.isChecked()) {
            smartspaceCategory.addPreference(smartspaceColor);
        } else {
            smartspaceCategory.removePreference(smartspaceColor);
        }
    }

    /**
     * Builds the picker for one colour key, starting from the stored value or Color.WHITE.
     * addTransparent is passed straight through as allowUserColorInputAlpha.
     */
    public final void showColorDialog(String key, String dialogTag,
                                      int titleRes, boolean addTransparent) {
        // Uses the activity captured in onCreatePreferences; titleRes differs per picker, but
        // several pickers share colors_settings_background.
        final ColorChooserDialog.Builder builder = new ColorChooserDialog.Builder(activity, titleRes);
        builder.allowUserColorInputAlpha(addTransparent);
        // The dialog opens on the stored colour for this key, or on white when the key is unset,
        // which matches the default saveColor uses at setup.
        builder.preselect(prefs.getInt(key, Color.WHITE));
        builder.dynamicButtonColor(false);
        // The label and the preset array both depend on wallpaperColors being non-null. When it is
        // null, no custom colours are set on this builder.
        builder.presetsButton((wallpaperColors != null) ? R.string.preset_button_wallpaper :
                R.string.preset_button_material_colors);
        // The tag joins this class's simple name, a bar and the caller's dialogTag, for example
        // "ColourFragment|dock_background" when the class name is unchanged.
        builder.tag(getClass().getSimpleName() + "|" + dialogTag);
        // When wallpaperColors is null, no custom colours are set on the builder, so the dialog
        // offers its own material palette under the matching button label.
        if (wallpaperColors != null) {
            builder.customColors(wallpaperColors, null);
        }
        builder.show(activity);
    }

    /**
     * Sets the row's summary and swatch, then stores the colour under key. It is called at setup
     * for every picker; any code that handles a dialog result would need the same call to keep the
     * summary, swatch and prefs in step.
     */
    public final void saveColor(int color, String key, ColorPickerPreference pref) {
        String summary;
        // Only exact opaque white shows the default label. A translucent white such as 0x80FFFFFF
        // formats as "80FFFFFF" and shows "#FFFFFF".
        if (color == Color.WHITE) {
            summary = getResources().getString(R.string.summary_default);
        } else {
            // strip the alpha part of the ARGB hex value
            summary = String.format("%08X", color);
            summary = "#" + summary.substring(2);
        }
        // The summary and swatch are updated before storage, so the row shows the new value even
        // though apply() writes it asynchronously.
        pref.setSummary(summary);
        pref.setColor(color);

        // apply() stores the colour asynchronously; a later prefs.getInt for this key returns the
        // new value straight away.
        prefs.edit().putInt(key, color).apply();
    }
}

/*
 * Builds the dock settings screen and keeps dependent entries shown, hidden or enabled as their
 * controlling switches and the dock style change. onCreatePreferences loads stored values into the
 * sliders, applies the initial states and attaches change listeners, most of which call static
 * helpers with the preferences they affect. updateBlurPermissionState picks the blur switch's
 * listener from the storage permission, and a permission answer with code 15725 picks it again.
 * The blur strength slider is shown by adding it to or removing it from the dock category, not by
 * visibility.
 */
package projekt.launcher.fragments.layout.pages;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.android.launcher3.Utilities;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.utils.WallpaperUtils;
import projekt.launcher.views.SeekbarExpandedPreference;

public class Dock extends BasePreferenceFragmentCompat {

  /**
   * Keys gated with Utilities.setPreferencePro at the end of setup.
   */
  public static final String[] dockPrefKeys = {"pages_two_row_dock"};

  /**
   * The dock category; the blur listeners add the strength slider to it and remove it again.
   */
  public PreferenceCategory category;
  public SwitchPreference blurSwitch;
  public SeekbarExpandedPreference blurStrengthPref;

  /**
   * Change listener for dock_height_toggle: it shows the given slider exactly when the new value
   * is true. newValue must be a Boolean, or the unboxing cast throws, and returning true lets the
   * switch store the change.
   */
  public static boolean setBlurStrengthEnabled(
      SeekbarExpandedPreference seekbarPref, Preference preference, Object newValue) {
    boolean newEnabled = (boolean) newValue;
    seekbarPref.setVisible(newEnabled);
    return true;
  }

  /**
   * newValue must be a non-null Boolean, or this throws.
   */
  public static boolean setPrefsEnabledFromValue(
      Preference dock_style_indicator,
      Preference pages_indicator_animation,
      Preference preference,
      Object newValue) {
    Boolean visible = (Boolean) newValue;
    // Both indicator settings follow the switch's new value; turning the dock indicator off hides
    // both.
    dock_style_indicator.setVisible(visible.booleanValue());
    pages_indicator_animation.setVisible(visible.booleanValue());
    return true;
  }

  /**
   * Runs when the dock style list changes. Every style except "hidden" keeps the dependents
   * enabled. Blur also needs the device to support it, and dock_height also needs the toggle's
   * isEnabled() and isChecked().
   */
  public static boolean updateDockStyleDependents(
      Dock dock,
      Preference pages_show_app_drawer_icon,
      Preference pages_two_row_dock,
      SwitchPreference pref_enable_dock_shadow,
      boolean blurUnsupported,
      SwitchPreference dock_height_toggle,
      SeekbarExpandedPreference dock_height,
      Preference preference,
      Object value) {
    // Worked case: "hidden" disables every dependent and hides dock_height, while "dock_p" with
    // blurUnsupported true enables all of them except the blur switch.
    final String style = (String) value;
    final boolean enabled = !"hidden".equals(style);

    pages_show_app_drawer_icon.setEnabled(enabled);
    pages_two_row_dock.setEnabled(enabled);
    pref_enable_dock_shadow.setEnabled(enabled);
    dock.blurSwitch.setEnabled(enabled && !blurUnsupported);
    dock.blurStrengthPref.setEnabled(enabled);
    pref_enable_dock_shadow.setEnabled(enabled);
    dock_height_toggle.setEnabled(enabled);
    // Reads isEnabled() of the toggle set on the line above, so the slider follows the new style.
    dock_height.setVisible(
        enabled && dock_height_toggle.isEnabled() && dock_height_toggle.isChecked());
    return true;
  }

  /**
   * Chooses how the blur switch behaves from the storage permission. With the permission, changes
   * go through and move the strength slider into or out of the category. Without it, the summary
   * asks for the permission and any change requests it with code 15725. Returning false keeps the
   * switch unchanged until the answer runs this method again.
   */
  public final void updateBlurPermissionState() {
    if (WallpaperUtils.hasStoragePermission()) {
      blurSwitch.setSummary(R.string.pages_enable_dock_blur_summary);
      blurSwitch.setOnPreferenceChangeListener(
          (preference, newValue) -> {
            if ((boolean) newValue) category.addPreference(blurStrengthPref);
            else category.removePreference(blurStrengthPref);
            return true;
          });
    } else {
      blurSwitch.setSummary(R.string.pages_blur_permission);
      blurSwitch.setOnPreferenceChangeListener(
          (preference, newValue) -> {
            ((SettingsActivity) getActivity())
                .requestPermissionsCompat(
                    new String[] {
                      READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE
                    },
                    15725);
            return false;
          });
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] response) {
    // Request code 15725 must match the one passed to requestPermissionsCompat. The listener is
    // re-chosen whatever the user answered, and other codes are ignored.
    switch (requestCode) {
      // Storage permission request for the dock blur
      case 15725:
        updateBlurPermissionState();
        break;
    }
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.interface_dock_prefs);

    // Checked once here and captured by value in the dock style listener.
    final boolean blurUnsupported = WallpaperUtils.isBlurUnsupported(getContext());

    category = (PreferenceCategory) findPreference("dock");

    Preference dock_style_indicator = findPreference("pages_style_indicator");
    Preference pages_indicator_animation = findPreference("pages_indicator_animation");
    SwitchPreference pref_show_dock_indicator =
        (SwitchPreference) findPreference("pages_show_dock_indicator");
    pref_show_dock_indicator.setOnPreferenceChangeListener(
        (preference, newValue) ->
            setPrefsEnabledFromValue(
                dock_style_indicator, pages_indicator_animation, preference, newValue));
    // Initial visibility matches what the indicator listener would set for the current checked
    // state.
    dock_style_indicator.setVisible(pref_show_dock_indicator.isChecked());
    pages_indicator_animation.setVisible(pref_show_dock_indicator.isChecked());

    final SharedPreferences sp = App.getPreferences();

    blurStrengthPref = (SeekbarExpandedPreference) findPreference("pages_dock_blur_strength");

    // Loads the stored strength, or 50 when none is saved.
    blurStrengthPref.setValue(sp.getInt("pages_dock_blur_strength", 50));

    blurSwitch = (SwitchPreference) findPreference("pages_enable_dock_blur");

    blurSwitch.setEnabled(!blurUnsupported);
    // updateBlurPermissionState replaces this listener at the end of the blur setup.
    blurSwitch.setOnPreferenceChangeListener(
        (preference, newValue) -> {
          if ((boolean) newValue) category.addPreference(blurStrengthPref);
          else category.removePreference(blurStrengthPref);
          return true;
        });

    // The strength slider stays in the category only while the blur switch's isEnabled() and
    // isChecked() both hold, and only with storage permission, without which the switch is forced
    // off below.
    if (blurSwitch.isEnabled() && blurSwitch.isChecked() && WallpaperUtils.hasStoragePermission())
      category.addPreference(blurStrengthPref);
    else category.removePreference(blurStrengthPref);

    // Without the permission the switch is shown off, matching the slider removed above.
    if (!WallpaperUtils.hasStoragePermission()) blurSwitch.setChecked(false);

    updateBlurPermissionState();

    SeekbarExpandedPreference dock_height = (SeekbarExpandedPreference) findPreference("dock_height");
    // Loads the stored height, or 100 when none is saved.
    dock_height.setValue(sp.getInt("dock_height", 100));

    SwitchPreference dock_height_toggle = (SwitchPreference) findPreference("dock_height_toggle");
    dock_height_toggle.setOnPreferenceChangeListener(
        (preference, newValue) -> setBlurStrengthEnabled(dock_height, preference, newValue));

    SwitchPreference pref_enable_dock_shadow =
        (SwitchPreference) findPreference("pages_enable_dock_shadow");
    Preference pages_two_row_dock = findPreference("pages_two_row_dock");
    Preference pages_show_app_drawer_icon = findPreference("pages_show_app_drawer_icon");

    ((ListPreference) findPreference("pages_style_dock"))
        .setOnPreferenceChangeListener(
            (preference, newValue) ->
                updateDockStyleDependents(
                    this,
                    pages_show_app_drawer_icon,
                    pages_two_row_dock,
                    pref_enable_dock_shadow,
                    blurUnsupported,
                    dock_height_toggle,
                    dock_height,
                    preference,
                    newValue));

    // Initial pass of the style rules for the stored style, "dock_p" when none is saved, so the
    // screen opens much as updateDockStyleDependents would leave it.
    final boolean hidden =
        App.getPreferences().getString("pages_style_dock", "dock_p").equals("hidden");

    pages_two_row_dock.setEnabled(!hidden);
    pages_show_app_drawer_icon.setEnabled(!hidden);
    pref_enable_dock_shadow.setEnabled(!hidden);
    blurSwitch.setEnabled(!hidden && !blurUnsupported);
    blurStrengthPref.setEnabled(!hidden);
    pref_enable_dock_shadow.setEnabled(!hidden);
    dock_height_toggle.setEnabled(!hidden);
    dock_height.setVisible(
        dock_height_toggle.isEnabled()
            && dock_height_toggle.isChecked());

    // Passes whether Utilities.isProApp() returns the fixed code 57895187 for each key.
    for (String key : dockPrefKeys) {
      final Preference pref = findPreference(key);
      Utilities.setPreferencePro(getActivity(), pref, Utilities.isProApp() == 57895187);
    }
  }
}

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

/**
 * Dock settings screen. The "hidden" dock style disables most dock options, and blur needs both
 * device support and storage permission.
 */
public class Dock extends BasePreferenceFragmentCompat {

  public static final String[] dockPrefKeys = {"pages_two_row_dock"};

  public PreferenceCategory category;
  public SwitchPreference blurSwitch;
  public SeekbarExpandedPreference blurStrengthPref;

  /**
   * Used for the dock height toggle. newValue must be a Boolean: a null value throws on unboxing,
   * and any other type throws ClassCastException.
   */
  public static boolean setBlurStrengthEnabled(
      SeekbarExpandedPreference seekbarPref, Preference preference, Object newValue) {
    boolean newEnabled = (boolean) newValue;
    seekbarPref.f(newEnabled);
    return true;
  }

  /**
   * p2 must be a non-null Boolean, or this throws.
   */
  public static boolean setPrefsEnabledFromValue(
      Preference dock_style_indicator,
      Preference pages_indicator_animation,
      Preference preference,
      Object p2) {
    Boolean newValue = (Boolean) p2;
    dock_style_indicator.f(newValue.booleanValue());
    pages_indicator_animation.f(newValue.booleanValue());
    return true;
  }

  /**
   * Runs when the dock style list changes. Every style except "hidden" keeps the dependents
   * enabled. Blur also needs the device to support it, and dock_height also needs the toggle's r()
   * and G().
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
    final String style = (String) value;
    // For example, "dock_p" gives true and "hidden" gives false. A null value also gives true,
    // because "hidden".equals(null) is false.
    final boolean enabled = !"hidden".equals(style);

    pages_show_app_drawer_icon.d(enabled);
    pages_two_row_dock.d(enabled);
    pref_enable_dock_shadow.d(enabled);
    dock.blurSwitch.d(enabled && !blurUnsupported);
    dock.blurStrengthPref.d(enabled);
    pref_enable_dock_shadow.d(enabled);
    dock_height_toggle.d(enabled);
    dock_height.f(
        enabled && dock_height_toggle.r() && dock_height_toggle.G());
    return true;
  }

  /**
   * With permission, the switch adds or removes the strength slider in the category. Without it, a
   * change asks for storage access and returns false, so the stored value stays unchanged.
   */
  public final void updateBlurPermissionState() {
    if (WallpaperUtils.hasStoragePermission()) {
      blurSwitch.f(R.string.pages_enable_dock_blur_summary);
      blurSwitch.a(
          (preference, newValue) -> {
            if ((boolean) newValue) category.c(blurStrengthPref);
            else category.e(blurStrengthPref);
            return true;
          });
    } else {
      blurSwitch.f(R.string.pages_blur_permission);
      blurSwitch.a(
          (preference, newValue) -> {
            ((SettingsActivity) e())
                .askPermissions(
                    new String[] {
                      READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE
                    },
                    15725);
            return false;
          });
    }
  }

  @Override
  public void a(int requestCode, String[] permissions, int[] response) {
    // Request code 15725 must match the one passed to askPermissions. The listener is re-chosen
    // whatever the user answered, and other codes are ignored.
    switch (requestCode) {
      // Storage permission request for the dock blur
      case 15725:
        updateBlurPermissionState();
        break;
    }
  }

  @Override
  public void a(Bundle savedInstanceState, String rootKey) {
    c(R.xml.interface_dock_prefs);

    final boolean blurUnsupported = WallpaperUtils.isBlurUnsupported(h());

    category = (PreferenceCategory) a((CharSequence) "dock");

    Preference dock_style_indicator = a((CharSequence) "pages_style_indicator");
    Preference pages_indicator_animation = a((CharSequence) "pages_indicator_animation");
    SwitchPreference pref_show_dock_indicator =
        (SwitchPreference) a((CharSequence) "pages_show_dock_indicator");
    pref_show_dock_indicator.a(
        (preference, newValue) ->
            setPrefsEnabledFromValue(
                dock_style_indicator, pages_indicator_animation, preference, newValue));
    dock_style_indicator.f(pref_show_dock_indicator.G());
    pages_indicator_animation.f(pref_show_dock_indicator.G());

    final SharedPreferences sp = App.getPreferences();

    blurStrengthPref = (SeekbarExpandedPreference) a((CharSequence) "pages_dock_blur_strength");

    // A value of 50 is used when nothing is stored yet.
    blurStrengthPref.setValue(sp.getInt("pages_dock_blur_strength", 50));

    blurSwitch = (SwitchPreference) a((CharSequence) "pages_enable_dock_blur");

    blurSwitch.d(!blurUnsupported);
    blurSwitch.a(
        (preference, newValue) -> {
          if ((boolean) newValue) category.c(blurStrengthPref);
          else category.e(blurStrengthPref);
          return true;
        });

    // The strength slider stays in the category only while the blur switch's r() and G() both
    // hold.
    if (blurSwitch.r() && blurSwitch.G()) category.c(blurStrengthPref);
    else category.e(blurStrengthPref);

    // Without storage permission, the blur switch is forced off before updateBlurPermissionState
    // installs the listener that asks for access.
    if (!WallpaperUtils.hasStoragePermission()) blurSwitch.g(false);

    updateBlurPermissionState();

    SeekbarExpandedPreference dock_height = (SeekbarExpandedPreference) a((CharSequence) "dock_height");
    // A value of 100 is used when nothing is stored yet.
    dock_height.setValue(sp.getInt("dock_height", 100));

    SwitchPreference dock_height_toggle = (SwitchPreference) a((CharSequence) "dock_height_toggle");
    dock_height_toggle.a(
        (preference, newValue) -> setBlurStrengthEnabled(dock_height, preference, newValue));

    SwitchPreference pref_enable_dock_shadow =
        (SwitchPreference) a((CharSequence) "pages_enable_dock_shadow");
    Preference pages_two_row_dock = a((CharSequence) "pages_two_row_dock");
    Preference pages_show_app_drawer_icon = a((CharSequence) "pages_show_app_drawer_icon");

    ((ListPreference) a((CharSequence) "pages_style_dock"))
        .a(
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

    // "dock_p" is assumed when no style is stored; only the exact string "hidden" counts as
    // hidden.
    final boolean hidden =
        App.getPreferences().getString("pages_style_dock", "dock_p").equals("hidden");

    pages_two_row_dock.d(!hidden);
    pages_show_app_drawer_icon.d(!hidden);
    pref_enable_dock_shadow.d(!hidden);
    blurSwitch.d(!hidden && !blurUnsupported);
    blurStrengthPref.d(!hidden);
    pref_enable_dock_shadow.d(!hidden);
    dock_height_toggle.d(!hidden);
    dock_height.f(
        dock_height_toggle.r()
            && dock_height_toggle.G());

    for (String key : dockPrefKeys) {
      final Preference pref = a((CharSequence) key);
      Utilities.setPreferencePro(e(), pref, Utilities.isProApp() == 57895187);
    }
  }
}

/*
 * Builds the app drawer settings screen. The prediction divider list and the blur strength slider
 * are shown by adding them to or removing them from the drawer category, following the predictions
 * switch and the blur switch. updateBlurPermissionState chooses how the blur switch behaves from
 * the storage permission, and chooses again when an answer with code 15724 arrives.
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

public class Drawer extends BasePreferenceFragmentCompat {

  /**
   * Keys gated with Utilities.setPreferencePro at the end of setup.
   */
  public static final String[] predictionKeys = {"pref_show_predictions"};

  public PreferenceCategory category;
  public SwitchPreference blurSwitch;
  public SeekbarExpandedPreference blurStrengthPref;

  /**
   * With storage permission, changes go through and move the slider into or out of the category.
   * Without it, a change requests the permission with code 15724, and returning false keeps the
   * switch as it was.
   */
  public final void updateBlurPermissionState() {
    if (WallpaperUtils.hasStoragePermission()) {
      blurSwitch.setSummary(R.string.pages_enable_drawer_blur_summary);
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
                    15724);
            return false;
          });
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
    // Request code 15724 must match the one passed to requestPermissionsCompat, and it must differ
    // from the dock's 15725.
    switch (requestCode) {
      // Storage permission request for the drawer blur
      case 15724:
        updateBlurPermissionState();
        break;
    }
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.interface_drawer_prefs);

    final boolean blurUnsupported = WallpaperUtils.isBlurUnsupported(getContext());

    category = (PreferenceCategory) findPreference("drawer");

    ListPreference prediction_divider = (ListPreference) findPreference("app_search_prediction_divider");

    SwitchPreference pref_show_predictions =
        (SwitchPreference) findPreference("pref_show_predictions");
    // The divider choice stays in the category only while predictions are on; newValue must be a
    // Boolean.
    pref_show_predictions.setOnPreferenceChangeListener(
        (preference, newValue) -> {
          if ((boolean) newValue) category.addPreference(prediction_divider);
          else category.removePreference(prediction_divider);
          return true;
        });

    // Initial state for the stored value, matching what the predictions listener sets.
    if (pref_show_predictions.isChecked()) category.addPreference(prediction_divider);
    else category.removePreference(prediction_divider);

    blurStrengthPref = (SeekbarExpandedPreference) findPreference("pages_drawer_blur_strength");

    final SharedPreferences sp = App.getPreferences();

    // Loads the stored strength, or 50 when none is saved.
    blurStrengthPref.setValue(sp.getInt("pages_drawer_blur_strength", 50));

    blurSwitch = (SwitchPreference) findPreference("pages_enable_drawer_blur");

    blurSwitch.setEnabled(!blurUnsupported);
    // updateBlurPermissionState replaces this listener below.
    blurSwitch.setOnPreferenceChangeListener(
        (switchPref, newValue) -> {
          if ((boolean) newValue) category.addPreference(blurStrengthPref);
          else category.removePreference(blurStrengthPref);
          return true;
        });

    // The slider stays only while the blur switch's isEnabled() and isChecked() both hold, and
    // only with storage permission, without which the switch is forced off below.
    if (blurSwitch.isEnabled() && blurSwitch.isChecked() && WallpaperUtils.hasStoragePermission())
      category.addPreference(blurStrengthPref);
    else category.removePreference(blurStrengthPref);

    // Keeps the switch off without the permission, consistent with the slider removed above.
    if (!WallpaperUtils.hasStoragePermission()) blurSwitch.setChecked(false);

    updateBlurPermissionState();

    // Passes whether Utilities.isProApp() returns the fixed code 57895187 for each key.
    for (String key : predictionKeys) {
      final Preference pref = findPreference(key);
      Utilities.setPreferencePro(getActivity(), pref, Utilities.isProApp() == 57895187);
    }
  }
}

/*
 * Builds the widget settings screen and keeps its search-bar and smartspace switches consistent
 * with one another. onCreatePreferences finds five switches and two detail entries and runs one
 * pass of the enable rules. It then gives each switch a click listener that calls one of the
 * static update methods, which re-runs the rules that switch affects. Switches that cannot both be
 * on are paired: a checked switch disables the ones it excludes. google_qsb and google_smartspace
 * are enabled only while a switch feeding them is checked, and clicking either one swaps in its
 * own fragment on the back stack.
 */
package projekt.launcher.fragments.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import java.util.Locale;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.fragments.layout.widgets.Qsb;
import projekt.launcher.fragments.layout.widgets.Smartspace;

public class WidgetFragment extends BasePreferenceFragmentCompat {

  /**
   * Keys passed to Utilities.setPreferencePro at the end of onCreatePreferences: two switches and
   * the google_smartspace detail entry.
   */
  public static final String[] smartspaceKeys = {
    "pref_smartspace", "google_smartspace", "pref_show_smartspace_in_dock"
  };

  /**
   * Picks the temperature setting from the country: the mobile network's ISO code first, then the
   * configured locale's country when that code is empty. Only a case-insensitive match with the US
   * code gives "use_fahrenheit". For example, network code "us" gives "use_fahrenheit", while an
   * empty network code with locale country "DE" gives "use_celsius". A missing launcher context or
   * TelephonyManager also falls back to "use_celsius".
   */
  public static String getTemperatureUnit() {
    Context context = LauncherAppState.INSTANCE.mContext;
    if (context == null) return "use_celsius";
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null) {
      String countryCode = tm.getNetworkCountryIso();
      if (TextUtils.isEmpty(countryCode)) {
        countryCode = context.getResources().getConfiguration().locale.getCountry();
      }
      if (Locale.US.getCountry().equalsIgnoreCase(countryCode)) return "use_fahrenheit";
    }
    return "use_celsius";
  }

  /**
   * Runs when the dock smartspace switch is clicked. It recomputes the four switches in the same
   * order as the initial pass in onCreatePreferences(...); each line reads isChecked() of switches
   * that earlier lines may have just passed to setEnabled().
   */
  public static boolean updateSearchBarStates(
      SwitchPreference pref_show_dock_search_bar,
      SwitchPreference pref_show_smartspace_in_dock,
      SwitchPreference pref_show_workspace_search_bar,
      SwitchPreference pref_smartspace,
      Preference google_smartspace,
      SharedPreferences preferences,
      Preference preference) {
    // Worked case: dock smartspace checked and workspace search bar unchecked makes this false, so
    // the dock search bar is disabled, and the pref_smartspace rule further down is disabled the
    // same way.
    pref_show_dock_search_bar.setEnabled(
        !pref_show_smartspace_in_dock.isChecked() && !pref_show_workspace_search_bar.isChecked());
    pref_show_smartspace_in_dock.setEnabled(
        !pref_show_dock_search_bar.isChecked() && !pref_smartspace.isChecked());
    pref_smartspace.setEnabled(
        !pref_show_smartspace_in_dock.isChecked() && !pref_show_workspace_search_bar.isChecked());
    pref_show_workspace_search_bar.setEnabled(
        !pref_smartspace.isChecked() && !pref_show_dock_search_bar.isChecked());

    // The smartspace settings entry is enabled while either smartspace switch is checked.
    google_smartspace.setEnabled(pref_show_smartspace_in_dock.isChecked() || pref_smartspace.isChecked());
    preferences.edit().putBoolean("pref_smartspace", false).apply();
    return true;
  }

  /**
   * Handles clicks on pref_smartspace. It re-runs only the two rules that read pref_smartspace,
   * for the dock smartspace and the workspace search bar, then recomputes whether
   * google_smartspace is enabled. Returning true reports the click as handled.
   */
  public static boolean updateDockSearchStates(
      SwitchPreference pref_show_smartspace_in_dock,
      SwitchPreference pref_show_dock_search_bar,
      SwitchPreference pref_smartspace,
      SwitchPreference pref_show_workspace_search_bar,
      Preference google_smartspace,
      Preference preference) {
    // With pref_smartspace now checked, this switch and the workspace search bar below are both
    // disabled; with it unchecked, each depends only on the dock search bar.
    pref_show_smartspace_in_dock.setEnabled(
        !pref_show_dock_search_bar.isChecked() && !pref_smartspace.isChecked());
    pref_show_workspace_search_bar.setEnabled(
        !pref_smartspace.isChecked() && !pref_show_dock_search_bar.isChecked());

    google_smartspace.setEnabled(pref_show_smartspace_in_dock.isChecked() || pref_smartspace.isChecked());
    return true;
  }

  /**
   * Handles clicks on the dock search bar. It re-runs the two rules that read that switch, for the
   * dock smartspace and the workspace search bar, then recomputes google_qsb.
   */
  public static boolean updateDrawerSearchStates(
      SwitchPreference pref_show_smartspace_in_dock,
      SwitchPreference pref_show_dock_search_bar,
      SwitchPreference pref_smartspace,
      SwitchPreference pref_show_workspace_search_bar,
      Preference google_qsb,
      SwitchPreference pref_show_drawer_search_bar,
      Preference preference) {
    pref_show_smartspace_in_dock.setEnabled(
        !pref_show_dock_search_bar.isChecked() && !pref_smartspace.isChecked());
    pref_show_workspace_search_bar.setEnabled(
        !pref_smartspace.isChecked() && !pref_show_dock_search_bar.isChecked());

    // google_qsb stays enabled while any of the three search-bar switches is checked; workspace
    // and dock bars off with the drawer bar on still enables it.
    google_qsb.setEnabled(
        pref_show_workspace_search_bar.isChecked()
            || pref_show_dock_search_bar.isChecked()
            || pref_show_drawer_search_bar.isChecked());
    return true;
  }

  /**
   * Handles clicks on the drawer search bar, which takes part in no exclusion rule, so only
   * google_qsb is recomputed.
   */
  public static boolean updateQsbEnabled(
      Preference google_qsb,
      SwitchPreference pref_show_workspace_search_bar,
      SwitchPreference pref_show_dock_search_bar,
      SwitchPreference pref_show_drawer_search_bar,
      Preference preference) {
    google_qsb.setEnabled(
        pref_show_workspace_search_bar.isChecked()
            || pref_show_dock_search_bar.isChecked()
            || pref_show_drawer_search_bar.isChecked());
    return true;
  }

  /**
   * Handles clicks on the workspace search bar. The two switches it excludes, pref_smartspace and
   * the dock search bar, stay enabled only while neither it nor the dock smartspace is checked;
   * google_qsb is then recomputed.
   */
  public static boolean updateDockSmartspaceStates(
      SwitchPreference pref_smartspace,
      SwitchPreference pref_show_smartspace_in_dock,
      SwitchPreference pref_show_workspace_search_bar,
      SwitchPreference pref_show_dock_search_bar,
      Preference google_qsb,
      SwitchPreference pref_show_drawer_search_bar,
      Preference preference) {
    pref_smartspace.setEnabled(!pref_show_smartspace_in_dock.isChecked() && !pref_show_workspace_search_bar.isChecked());
    pref_show_dock_search_bar.setEnabled(
        !pref_show_smartspace_in_dock.isChecked() && !pref_show_workspace_search_bar.isChecked());

    google_qsb.setEnabled(
        pref_show_workspace_search_bar.isChecked()
            || pref_show_dock_search_bar.isChecked()
            || pref_show_drawer_search_bar.isChecked());
    return true;
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.widget_preferences);

    final SharedPreferences preferences = App.getPreferences();

    // Each cast and later call needs widget_preferences to define this key with this type, since
    // findPreference returns null for a missing key.
    final SwitchPreference pref_smartspace = (SwitchPreference) findPreference("pref_smartspace");
    final SwitchPreference pref_show_workspace_search_bar =
        (SwitchPreference) findPreference("pref_show_workspace_search_bar");
    final SwitchPreference pref_show_dock_search_bar =
        (SwitchPreference) findPreference("pref_show_dock_search_bar");
    final SwitchPreference pref_show_smartspace_in_dock =
        (SwitchPreference) findPreference("pref_show_smartspace_in_dock");
    final SwitchPreference pref_show_drawer_search_bar =
        (SwitchPreference) findPreference("pref_show_drawer_search_bar");
    Preference google_qsb = findPreference("google_qsb");
    Preference google_smartspace = findPreference("google_smartspace");

    // Initial pass of the same four rules, in the same order as updateSearchBarStates, so the
    // screen opens in the state the click handlers would produce.
    pref_show_dock_search_bar.setEnabled(
        !pref_show_smartspace_in_dock.isChecked() && !pref_show_workspace_search_bar.isChecked());
    pref_show_smartspace_in_dock.setEnabled(
        !pref_show_dock_search_bar.isChecked() && !pref_smartspace.isChecked());
    pref_smartspace.setEnabled(
        !pref_show_smartspace_in_dock.isChecked() && !pref_show_workspace_search_bar.isChecked());
    pref_show_workspace_search_bar.setEnabled(
        !pref_smartspace.isChecked() && !pref_show_dock_search_bar.isChecked());

    google_qsb.setEnabled(
        pref_show_workspace_search_bar.isChecked()
            || pref_show_dock_search_bar.isChecked()
            || pref_show_drawer_search_bar.isChecked());
    google_smartspace.setEnabled(pref_show_smartspace_in_dock.isChecked() || pref_smartspace.isChecked());

    // A switch toggles before its click listener runs, so each update method reads the new checked
    // state.
    pref_show_dock_search_bar.setOnPreferenceClickListener(
        preference ->
            updateDrawerSearchStates(
                pref_show_smartspace_in_dock,
                pref_show_dock_search_bar,
                pref_smartspace,
                pref_show_workspace_search_bar,
                google_qsb,
                pref_show_drawer_search_bar,
                preference));

    pref_show_drawer_search_bar.setOnPreferenceClickListener(
        preference ->
            updateQsbEnabled(
                google_qsb,
                pref_show_workspace_search_bar,
                pref_show_dock_search_bar,
                pref_show_drawer_search_bar,
                preference));
    pref_show_smartspace_in_dock.setOnPreferenceClickListener(
        preference ->
            updateSearchBarStates(
                pref_show_dock_search_bar,
                pref_show_smartspace_in_dock,
                pref_show_workspace_search_bar,
                pref_smartspace,
                google_smartspace,
                preferences,
                preference));
    pref_smartspace.setOnPreferenceClickListener(
        preference ->
            updateDockSearchStates(
                pref_show_smartspace_in_dock,
                pref_show_dock_search_bar,
                pref_smartspace,
                pref_show_workspace_search_bar,
                google_smartspace,
                preference));

    pref_show_workspace_search_bar.setOnPreferenceClickListener(
        preference ->
            updateDockSmartspaceStates(
                pref_smartspace,
                pref_show_smartspace_in_dock,
                pref_show_workspace_search_bar,
                pref_show_dock_search_bar,
                google_qsb,
                pref_show_drawer_search_bar,
                preference));

    // Replaces the content of R.id.container with Qsb, fading both going forward and coming back.
    // The transaction is recorded on the back stack under the class name, so back returns to this
    // screen. Returning false leaves the preference's default click handling to run.
    google_qsb.setOnPreferenceClickListener(
        preference -> {
          final String tag = Qsb.class.getName();
          FragmentTransaction transaction = getFragmentManager().beginTransaction();
          transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out,
                  R.animator.fade_in, R.animator.fade_out);
          transaction.replace(R.id.container, new Qsb(), tag);
          transaction.addToBackStack(tag);
          transaction.commit();
          return false;
        });
    // Same transaction as for google_qsb, opening Smartspace instead.
    google_smartspace.setOnPreferenceClickListener(
        preference -> {
          final String tag = Smartspace.class.getName();
          final FragmentTransaction transaction = getFragmentManager().beginTransaction();
          transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out,
                  R.animator.fade_in, R.animator.fade_out);
          transaction.replace(R.id.container, new Smartspace(), tag);
          transaction.addToBackStack(tag);
          transaction.commit();
          return false;
        });
    // Gates each key with Utilities.setPreferencePro, passing whether Utilities.isProApp() returns
    // the fixed code 57895187.
    for (String key : smartspaceKeys) {
      final Preference pref = findPreference(key);
      Utilities.setPreferencePro(getActivity(), pref, Utilities.isProApp() == 57895187);
    }
  }
}

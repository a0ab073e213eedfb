package projekt.launcher.fragments.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import b.j.a.a_2;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import java.util.Locale;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.fragments.layout.widgets.Qsb;
import projekt.launcher.fragments.layout.widgets.Smartspace;

/**
 * Settings screen for the search bar and smartspace widgets. Four switches exclude each other in
 * pairs: dock search bar with dock smartspace, dock search bar with workspace search bar,
 * smartspace with dock smartspace, and smartspace with workspace search bar.
 */
public class WidgetFragment extends BasePreferenceFragmentCompat {

  /**
   * These keys are looked up on this screen after the XML is loaded, so each one must be defined
   * in widget_preferences.
   */
  public static final String[] smartspaceKeys = {
    "pref_smartspace", "google_smartspace", "pref_show_smartspace_in_dock"
  };

  /**
   * Returns "use_fahrenheit" only for the US and "use_celsius" otherwise, including when no
   * context or telephony service exists. For example, a network ISO of "us" matches, because the
   * case is ignored.
   */
  public static String getTemperatureUnit() {
    Context mContext = LauncherAppState.INSTANCE.mContext;
    if (mContext == null) return "use_celsius";
    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null) {
      String countryCode = tm.getNetworkCountryIso();
      // With no network country, for example with no SIM or in airplane mode, the device locale's
      // country is used instead.
      if (TextUtils.isEmpty(countryCode)) {
        countryCode = mContext.getResources().getConfiguration().locale.getCountry();
      }
      if (Locale.US.getCountry().equalsIgnoreCase(countryCode)) return "use_fahrenheit";
    }
    return "use_celsius";
  }

  /**
   * Runs when the dock smartspace switch is clicked. It recomputes the four switches in the same
   * order as the initial pass in a(...); each line reads G() of switches that earlier lines may
   * have just passed to d().
   */
  public static boolean updateSearchBarStates(
      SwitchPreference pref_show_dock_search_bar,
      SwitchPreference pref_show_smartspace_in_dock,
      SwitchPreference pref_show_workspace_search_bar,
      SwitchPreference pref_smartspace,
      Preference google_smartspace,
      SharedPreferences preferences,
      Preference preference) {
    pref_show_dock_search_bar.d(
        !pref_show_smartspace_in_dock.G() && !pref_show_workspace_search_bar.G());
    pref_show_smartspace_in_dock.d(
        !pref_show_dock_search_bar.G() && !pref_smartspace.G());
    pref_smartspace.d(
        !pref_show_smartspace_in_dock.G() && !pref_show_workspace_search_bar.G());
    pref_show_workspace_search_bar.d(
        !pref_smartspace.G() && !pref_show_dock_search_bar.G());

    // The smartspace settings entry gets true while either smartspace switch's G() holds.
    google_smartspace.d(pref_show_smartspace_in_dock.G() || pref_smartspace.G());
    preferences.edit().putBoolean("pref_smartspace", false).apply();
    return true;
  }

  /**
   * Runs when the smartspace switch is clicked. Only the two switches that pair with smartspace
   * are recomputed here.
   */
  public static boolean updateDockSearchStates(
      SwitchPreference pref_show_smartspace_in_dock,
      SwitchPreference pref_show_dock_search_bar,
      SwitchPreference pref_smartspace,
      SwitchPreference pref_show_workspace_search_bar,
      Preference google_smartspace,
      Preference preference) {
    pref_show_smartspace_in_dock.d(
        !pref_show_dock_search_bar.G() && !pref_smartspace.G());
    pref_show_workspace_search_bar.d(
        !pref_smartspace.G() && !pref_show_dock_search_bar.G());

    google_smartspace.d(pref_show_smartspace_in_dock.G() || pref_smartspace.G());
    return true;
  }

  /**
   * Runs when the dock search bar switch is clicked. The search bar settings entry follows any of
   * the three search bar switches.
   */
  public static boolean updateDrawerSearchStates(
      SwitchPreference pref_show_smartspace_in_dock,
      SwitchPreference pref_show_dock_search_bar,
      SwitchPreference pref_smartspace,
      SwitchPreference pref_show_workspace_search_bar,
      Preference google_qsb,
      SwitchPreference pref_show_drawer_search_bar,
      Preference preference) {
    pref_show_smartspace_in_dock.d(
        !pref_show_dock_search_bar.G() && !pref_smartspace.G());
    pref_show_workspace_search_bar.d(
        !pref_smartspace.G() && !pref_show_dock_search_bar.G());

    google_qsb.d(
        pref_show_workspace_search_bar.G()
            || pref_show_dock_search_bar.G()
            || pref_show_drawer_search_bar.G());
    return true;
  }

  /**
   * Runs when the drawer search bar switch is clicked. The drawer bar excludes nothing, so only
   * the search bar settings entry is recomputed.
   */
  public static boolean updateQsbEnabled(
      Preference google_qsb,
      SwitchPreference pref_show_workspace_search_bar,
      SwitchPreference pref_show_dock_search_bar,
      SwitchPreference pref_show_drawer_search_bar,
      Preference preference) {
    google_qsb.d(
        pref_show_workspace_search_bar.G()
            || pref_show_dock_search_bar.G()
            || pref_show_drawer_search_bar.G());
    return true;
  }

  /**
   * Runs when the workspace search bar switch is clicked. It recomputes the two switches that pair
   * with it, then the search bar settings entry.
   */
  public static boolean updateDockSmartspaceStates(
      SwitchPreference pref_smartspace,
      SwitchPreference pref_show_smartspace_in_dock,
      SwitchPreference pref_show_workspace_search_bar,
      SwitchPreference pref_show_dock_search_bar,
      Preference google_qsb,
      SwitchPreference pref_show_drawer_search_bar,
      Preference preference) {
    pref_smartspace.d(!pref_show_smartspace_in_dock.G() && !pref_show_workspace_search_bar.G());
    pref_show_dock_search_bar.d(
        !pref_show_smartspace_in_dock.G() && !pref_show_workspace_search_bar.G());

    google_qsb.d(
        pref_show_workspace_search_bar.G()
            || pref_show_dock_search_bar.G()
            || pref_show_drawer_search_bar.G());
    return true;
  }

  @Override
  public void a(Bundle savedInstanceState, String rootKey) {
    // Every key looked up below must exist in this XML.
    c(R.xml.widget_preferences);

    final SharedPreferences preferences = App.getPreferences();

    final SwitchPreference pref_smartspace = (SwitchPreference) a((CharSequence) "pref_smartspace");
    final SwitchPreference pref_show_workspace_search_bar =
        (SwitchPreference) a((CharSequence) "pref_show_workspace_search_bar");
    final SwitchPreference pref_show_dock_search_bar =
        (SwitchPreference) a((CharSequence) "pref_show_dock_search_bar");
    final SwitchPreference pref_show_smartspace_in_dock =
        (SwitchPreference) a((CharSequence) "pref_show_smartspace_in_dock");
    final SwitchPreference pref_show_drawer_search_bar =
        (SwitchPreference) a((CharSequence) "pref_show_drawer_search_bar");
    Preference google_qsb = a((CharSequence) "google_qsb");
    Preference google_smartspace = a((CharSequence) "google_smartspace");

    // This initial pass applies the same rules as the click handlers, so the screen opens in a
    // consistent state before any click.
    pref_show_dock_search_bar.d(
        !pref_show_smartspace_in_dock.G() && !pref_show_workspace_search_bar.G());
    pref_show_smartspace_in_dock.d(
        !pref_show_dock_search_bar.G() && !pref_smartspace.G());
    pref_smartspace.d(
        !pref_show_smartspace_in_dock.G() && !pref_show_workspace_search_bar.G());
    pref_show_workspace_search_bar.d(
        !pref_smartspace.G() && !pref_show_dock_search_bar.G());

    google_qsb.d(
        pref_show_workspace_search_bar.G()
            || pref_show_dock_search_bar.G()
            || pref_show_drawer_search_bar.G());
    google_smartspace.d(pref_show_smartspace_in_dock.G() || pref_smartspace.G());

    pref_show_dock_search_bar.a(
        preference ->
            updateDrawerSearchStates(
                pref_show_smartspace_in_dock,
                pref_show_dock_search_bar,
                pref_smartspace,
                pref_show_workspace_search_bar,
                google_qsb,
                pref_show_drawer_search_bar,
                preference));

    pref_show_drawer_search_bar.a(
        preference ->
            updateQsbEnabled(
                google_qsb,
                pref_show_workspace_search_bar,
                pref_show_dock_search_bar,
                pref_show_drawer_search_bar,
                preference));
    pref_show_smartspace_in_dock.a(
        preference ->
            updateSearchBarStates(
                pref_show_dock_search_bar,
                pref_show_smartspace_in_dock,
                pref_show_workspace_search_bar,
                pref_smartspace,
                google_smartspace,
                preferences,
                preference));
    pref_smartspace.a(
        preference ->
            updateDockSearchStates(
                pref_show_smartspace_in_dock,
                pref_show_dock_search_bar,
                pref_smartspace,
                pref_show_workspace_search_bar,
                google_smartspace,
                preference));

    pref_show_workspace_search_bar.a(
        preference ->
            updateDockSmartspaceStates(
                pref_smartspace,
                pref_show_smartspace_in_dock,
                pref_show_workspace_search_bar,
                pref_show_dock_search_bar,
                google_qsb,
                pref_show_drawer_search_bar,
                preference));

    // Opens the search bar detail page in R.id.container, using fade animators for both entering
    // and leaving.
    google_qsb.a(
        preference -> {
          // The class name serves as the tag in both tagged calls below.
          final String tag = Qsb.class.getName();
          a_2 transaction = (a_2) t.a();
          transaction.c = R.animator.fade_in;
          transaction.d = R.animator.fade_out;
          transaction.e = R.animator.fade_in;
          transaction.f = R.animator.fade_out;
          transaction.a(R.id.container, new Qsb(), tag);
          transaction.a(tag);
          ((a_2) transaction).a(false);
          return false;
        });
    // Same flow as google_qsb, but it opens the smartspace page.
    google_smartspace.a(
        preference -> {
          final String tag = Smartspace.class.getName();
          final a_2 transaction = (a_2) t.a();
          transaction.c = R.animator.fade_in;
          transaction.d = R.animator.fade_out;
          transaction.e = R.animator.fade_in;
          transaction.f = R.animator.fade_out;
          transaction.a(R.id.container, new Smartspace(), tag);
          transaction.a(tag);
          ((a_2) transaction).a(false);
          return false;
        });
    // The pro-state check is evaluated once for each key.
    for (String key : smartspaceKeys) {
      final Preference pref = a((CharSequence) key);
      Utilities.setPreferencePro(e(), pref, Utilities.isProApp() == 57895187);
    }
  }
}

package projekt.launcher.fragments.layout.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.SwitchPreference;

import b.a.a.l;

import com.android.launcher3.Utilities;

import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;

/**
 * Desktop settings screen; the minus-one switch depends on the companion app.
 */
public class Desktop extends BasePreferenceFragmentCompat {

  public SwitchPreference minusOneSwitch;

  @Override
  public void a(Bundle savedInstanceState, String rootKey) {
    c(R.xml.interface_desktop_prefs);
    minusOneSwitch = (SwitchPreference) a((CharSequence) "pref_enable_minus_one");
  }

  /**
   * Availability is checked each time D() runs, not only once in a(...).
   */
  @Override
  public void D() {
    super.D();
    final boolean serviceExits = Utilities.isCompanionAvailable(h());

    // Without the companion, the switch is forced off. Any change then shows a dialog that opens
    // the companion URL from resources, and returning false keeps the switch off.
    if (!serviceExits) {
      minusOneSwitch.g(false);
      minusOneSwitch.a(
          (preference, newValue) -> {
            final l.Builder builder = new l.Builder(e());
            builder.b(R.string.google_companion_dialog_title);
            builder.a(R.string.google_companion_dialog_message);
            builder.b(
                R.string.google_companion_dialog_button,
                (dialog, which) ->
                    a(
                        new Intent(Intent.ACTION_VIEW)
                            .setData(
                                Uri.parse(p().getString(R.string.google_companion_dialog_url)))));
            builder.a().show();
            return false;
          });
    }

    minusOneSwitch.f(
        serviceExits
            ? R.string.msg_minus_one_on_left
            : R.string.msg_minus_one_on_left_disabled);
  }
}

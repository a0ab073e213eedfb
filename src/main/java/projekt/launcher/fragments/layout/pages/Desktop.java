package projekt.launcher.fragments.layout.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.SwitchPreference;

import com.android.launcher3.Utilities;

import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;

/**
 * Desktop settings screen; the minus-one switch depends on the companion app.
 */
public class Desktop extends BasePreferenceFragmentCompat {

  public SwitchPreference minusOneSwitch;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.interface_desktop_prefs);
    minusOneSwitch = (SwitchPreference) findPreference("pref_enable_minus_one");
  }

  /**
   * Availability is checked each time onResume() runs, not only once in onCreatePreferences.
   */
  @Override
  public void onResume() {
    super.onResume();
    final boolean companionAvailable = Utilities.isCompanionAvailable(getContext());

    // Without the companion, the switch is forced off. Any change then shows a dialog that opens
    // the companion URL from resources, and returning false keeps the switch off. With it, the
    // switch takes changes.
    if (!companionAvailable) {
      minusOneSwitch.setChecked(false);
      minusOneSwitch.setOnPreferenceChangeListener(
          (preference, newValue) -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.google_companion_dialog_title);
            builder.setMessage(R.string.google_companion_dialog_message);
            builder.setPositiveButton(
                R.string.google_companion_dialog_button,
                (dialog, which) ->
                    startActivity(
                        new Intent(Intent.ACTION_VIEW)
                            .setData(
                                Uri.parse(getResources().getString(R.string.google_companion_dialog_url)))));
            builder.create().show();
            return false;
          });
    } else {
      minusOneSwitch.setOnPreferenceChangeListener(null);
    }

    minusOneSwitch.setSummary(
        companionAvailable
            ? R.string.msg_minus_one_on_left
            : R.string.msg_minus_one_on_left_disabled);
  }
}

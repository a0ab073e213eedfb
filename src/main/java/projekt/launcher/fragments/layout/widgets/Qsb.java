package projekt.launcher.fragments.layout.widgets;

import android.content.SharedPreferences;
import android.os.Bundle;

import projekt.launcher.App;
import projekt.launcher.R;

/**
 * Hotseat search bar preview. It registers this fragment for preference changes, which the base
 * removes in onDestroy().
 */
public class Qsb extends BaseWidgetPreviewFragment {

    public SharedPreferences appPrefs;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.widget_qsb_preferences);
        appPrefs = App.getPrefs();
        appPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        // Overwrites any passed value, so the base always takes the hotseat path.
        args.putString("bundle_extending_class", "class_qsb");
        super.onCreate(args);
    }
}

/*
 * Shows the animation settings screen, built only from the animations_fragment XML resource, with
 * no listeners of its own.
 */
package projekt.launcher.fragments.behaviour;

import android.os.Bundle;

import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;

public class AnimationsFragment extends BasePreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.animations_fragment);
    }
}

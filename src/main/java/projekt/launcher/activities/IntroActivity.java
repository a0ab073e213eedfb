/*
 * Hosts the intro fragment full-screen; onIntroAnimationEnd clears the first-start flag that
 * ProjektLauncher checks, then finishes.
 */
package projekt.launcher.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import projekt.launcher.App;
import projekt.launcher.fragments.intro.IntroFragment;

/** Shows the intro (IntroFragment) on the first start, then goes on to the launcher below it. */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new IntroFragment())
                    .commit();
        }
    }

    /** The intro was seen: it does not show again, and the launcher is shown. */
    public void onIntroAnimationEnd() {
        App.getPrefs().edit().putBoolean("pref_first_start", false).apply();
        finish();
    }
}

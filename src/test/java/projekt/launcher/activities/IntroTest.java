/*
 * Drives the first-start intro under Robolectric, stepping its Lottie animation, cover, texts and
 * finish by idling the main looper. In the first test, a home launch that has not yet seen the
 * intro starts IntroActivity. Once the intro completes, the pref_first_start preference keeps a
 * second home launch from starting it again. The second test leaves the intro while its texts fade
 * in and checks that the delayed completion step then never records the intro as seen.
 */
package projekt.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.launcher3.LauncherAppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import projekt.launcher.App;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;

/** The intro on the first start. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.airbnb.lottie")
public class IntroTest {

    @Test
    public void firstStartShowsTheIntroThenTheLauncherAndNotAgain() throws Exception {
        // Clears the static LauncherAppState.INSTANCE so this launch does not reuse state left by
        // an earlier test in the process.
        LauncherAppState.INSTANCE = null;
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class, home).setup().get();
        // On a first start the launcher starts the intro itself; the recorded intent is reused
        // below to build it.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());

        // Built from the very intent the launcher started, so the intro receives what it would on
        // a device.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        assertEquals("Welcome to " + intro.getString(R.string.app_name),
                ((TextView) intro.findViewById(R.id.title)).getText().toString());

        // The animation loads off the main thread; then it plays (5 s at speed 1.2, on the test
        // clock, see @Config), the cover shrinks away 3.5 s after its start, the texts fade in at
        // its end, and 2 s later the intro is done: one idle of the main looper runs all of it.
        // The load may already have finished during setup; until it has, the cover shows.
        LottieAnimationView animation = intro.findViewById(R.id.animation_view);
        // The cover is checked only while the composition is still missing, since a fast load
        // leaves nothing to check.
        if (animation.getComposition() == null) {
            assertEquals(View.VISIBLE, intro.findViewById(R.id.reveal).getVisibility());
        }
        // Up to 250 rounds 20 ms apart, about 5 s of real time for the background load; each idle
        // delivers its result and runs the animation timeline.
        for (int i = 0; i < 250 && animation.getComposition() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Progress 1 means the animation reached its end; the 0.01 delta absorbs float rounding.
        assertEquals(1f, animation.getProgress(), 0.01f);
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.reveal).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.welcome_icon).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.welcome_screen).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.description3).getVisibility());
        // Finishing and the false first-start flag are the intro's last step, 2 s after the texts
        // appear.
        assertTrue(intro.isFinishing());
        assertFalse(App.getPrefs().getBoolean("pref_first_start", true));

        // With the flag now false, a second home launch must start no activity at all.
        ProjektLauncher second = Robolectric.buildActivity(ProjektLauncher.class, home).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void theIntroLeftAsItsTextsFadeInEndsWithoutItsLateStep() throws Exception {
        // Frames, and with them the animation, advance only with the clock here.
        ShadowChoreographer.setPaused(true);
        // Built without the launcher's intent, so only the intro's own steps touch the first-start
        // flag.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        View welcome = controller.get().findViewById(R.id.welcome_screen);
        // Up to the animation's end, when the texts start to fade in; the load runs off the thread.
        for (int i = 0; i < 2000 && welcome.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(View.VISIBLE, welcome.getVisibility());
        // Pausing, stopping and destroying the intro here is the user leaving while its texts fade
        // in.
        controller.pause().stop().destroy();
        // Three seconds covers the 2 s gap to the completion step, so that step would have run by
        // now if it were still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Still true means the intro was not recorded as seen, so the next start shows it again.
        assertTrue(App.getPrefs().getBoolean("pref_first_start", true));
    }
}

/*
 * Robolectric test that the home intent resolves to ProjektLauncher and that starting it leaves
 * the launcher set up. After the start, the launcher must be registered in LauncherAppState, its
 * workspace search container must be inflated, prefs must exist, and PaymentService must be the
 * first service started.
 */
package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.launcher3.LauncherAppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import projekt.launcher.payments.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void homeIntentStartsTheLauncherWhichRegistersItself() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        assertEquals(ProjektLauncher.class.getName(), info.activityInfo.name);

        // setup() runs create, start, postCreate, resume and making the view visible, so the
        // checks below see the launcher after its first resume.
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class, home).setup().get();

        assertSame(launcher, LauncherAppState.INSTANCE.mLauncher);
        assertNotNull(launcher.findViewById(R.id.search_container_workspace));
        assertNotNull(App.getPrefs());
        // getNextStartedService gives the earliest started service not yet consumed, so this
        // checks that PaymentService was the first service started.
        assertEquals(PaymentService.class.getName(),
                Shadows.shadowOf(launcher).getNextStartedService().getComponent().getClassName());
    }
}

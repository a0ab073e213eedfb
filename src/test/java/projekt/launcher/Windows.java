/*
 * Marks a test activity's window visible the way the window manager does on a device.
 */
package projekt.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test host: on a device the window manager tells a resumed activity's window that it is visible,
 * and its views then learn they are shown (the smartspace clock starts ticking). Robolectric leaves
 * the window hidden, so runs and tests tell it here.
 */
public final class Windows {

    public static void show(Activity activity) {
        // The decor view's parent is the window's view root; its dispatchAppVisibility is called
        // by reflection with a primitive boolean true.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        // Idling runs what the dispatch posted, so views know they are shown when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

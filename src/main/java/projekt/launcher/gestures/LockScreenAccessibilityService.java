/*
 * Registers itself with App while connected and clears that reference when destroyed; it handles
 * no events.
 */
package projekt.launcher.gestures;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import projekt.launcher.App;

/**
 * The app's own accessibility service, which the user turns on in the accessibility settings.
 * While the system keeps it connected, App holds it, so that GestureUtils.lockScreen can lock
 * the screen through it (Android P and up). It reads no events.
 */
public class LockScreenAccessibilityService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Set after super, once the system has connected the service.
        App.instance.get().accessibilityService = this;
    }

    @Override
    public void onDestroy() {
        // Cleared before super, so App never points at a destroyed service.
        App.instance.get().accessibilityService = null;
        super.onDestroy();
    }

    /**
     * Events are ignored.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}

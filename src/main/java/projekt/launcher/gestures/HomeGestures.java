/*
 * Turns touches on the home screen into gesture actions. onTouch feeds every event to a two-finger
 * tap detector and to a GestureDetector, and their callbacks and the launcher's key handlers all
 * end in run. run builds the action and package keys from the gesture name and hands them to
 * GestureUtils.handleGesture, with the default, the workspace lock state and a point. onTouch
 * keeps the finger count and the last point current, so the callbacks read state from the same
 * touch.
 */
package projekt.launcher.gestures;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.Launcher;

/**
 * The home screen's gestures, each handed to GestureUtils.handleGesture with its settings keys
 * ("pref_<gesture>_action" and "pref_<gesture>_package") and its default: double tap and
 * two-finger double tap, swipes up and down with one or two fingers on the workspace, and the
 * home and back keys. The defaults keep a launcher's usual swipes and home key; the other
 * gestures do nothing until one is set ("" is no action).
 */
public class HomeGestures extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {

    public final Launcher launcher;
    public final GestureDetector gestureDetector;
    public final TwoFingerTapDetector twoFingerTapDetector;
    /** The most fingers down at once in the current touch, and where the last event was. */
    public int pointers;
    /**
     * Updated in place by every event, so a callback that keeps the point must copy it.
     */
    public final PointF lastPoint = new PointF();

    public HomeGestures(Launcher launcher) {
        this.launcher = launcher;
        // This object receives the detector's double-tap and fling callbacks.
        gestureDetector = new GestureDetector(launcher, this);
        twoFingerTapDetector = new TwoFingerTapDetector() {
            @Override
            public void onTwoFingerTap() {
                // A copy, because the next touch event overwrites lastPoint.
                run("pref_two_finger_double_tap", "", new PointF(lastPoint.x, lastPoint.y));
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // A new touch starts at one finger and the max keeps the highest count. For example: down
        // (1), second finger down (2), first finger up (still 2), so the fling that follows counts
        // as a two-finger swipe.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pointers = 1;
        }
        pointers = Math.max(pointers, ev.getPointerCount());
        lastPoint.set(ev.getX(), ev.getY());
        twoFingerTapDetector.handleTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Consuming every event keeps the rest of the touch coming to this view and the detectors.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        run("pref_double_tap", "", new PointF(e.getX(), e.getY()));
        return true;
    }

    /** A vertical fling with one or two fingers is a swipe; three or more fingers are none. */
    @Override
    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        // Mostly horizontal flings are ignored: velocityX 300 with velocityY -1200 passes as
        // vertical, while 900 with 600 does not.
        if (Math.abs(velocityY) <= Math.abs(velocityX) || pointers > 2) {
            return false;
        }
        String fingers = pointers == 2 ? "pref_two_finger_" : "pref_";
        PointF point = new PointF(up.getX(), up.getY());
        // Negative velocityY means upward, because screen y grows downward.
        if (velocityY < 0) {
            // Only one-finger swipes have defaults (all_apps up, qs_pulldown down); two-finger
            // swipes do nothing until set.
            run(fingers + "swipe_up", pointers == 2 ? "" : "all_apps", point);
        } else {
            run(fingers + "swipe_down", pointers == 2 ? "" : "qs_pulldown", point);
        }
        return true;
    }

    /** Home pressed while the home screen is already in front. */
    public void onHomePressed() {
        run("pref_home_down", "default_page", centre());
    }

    public void onBackPressed() {
        run("pref_back_down", "", centre());
    }

    /** The keys have no touch point; their popups open in the middle of the home screen. */
    private PointF centre() {
        View workspace = launcher.getWorkspace();
        // The middle of the workspace, in its own coordinates.
        return new PointF(workspace.getWidth() / 2f, workspace.getHeight() / 2f);
    }

    private void run(String gesture, String defaultValue, PointF point) {
        // For example, "pref_swipe_up" reads pref_swipe_up_action and pref_swipe_up_package.
        GestureUtils.handleGesture(launcher, gesture + "_action", defaultValue,
                gesture + "_package", launcher.isWorkspaceLocked(), point);
    }
}

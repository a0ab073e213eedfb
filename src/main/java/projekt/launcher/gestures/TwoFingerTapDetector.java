/*
 * Spots two quick two-finger taps in a MotionEvent stream and calls onTwoFingerTap, which a
 * subclass supplies. State lasts across gestures, and downTime 0 means no sequence is open.
 */
package projekt.launcher.gestures;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoFingerTapDetector {
    /**
     * Window measured from the first down: the platform double-tap timeout plus 100 ms.
     */
    public static final int TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout() + 100;

    public long downTime = 0;
    public boolean tapPending = false;
    public byte tapCount = 0;

    public boolean handleTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down inside the window keeps the count, so the second tap adds to the first.
                if (downTime != 0 && ev.getEventTime() - downTime <= TAP_TIMEOUT)
                    break;
                downTime = ev.getDownTime();
                tapPending = false;
                tapCount = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Two pointers means one of two fingers lifted; lifting with three or more ends
                // the sequence.
                if (ev.getPointerCount() == 2) {
                    tapCount++;
                } else {
                    downTime = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The first full lift only marks a tap. Example with a 400 ms window: down at
                // 1000, two pointer-ups give count 2, and a final up at 1300 gives 300 < 400,
                // which fires.
                if (!tapPending) {
                    tapPending = true;
                    break;
                }
                if (tapCount == 2 && ev.getEventTime() - downTime < TAP_TIMEOUT) {
                    onTwoFingerTap();
                    downTime = 0;
                    return true;
                }
                break;
        }
        return false;
    }

    public abstract void onTwoFingerTap();
}

/*
 * A list preference whose click opens its dialog only while dialogEnabled is true; otherwise the
 * click does nothing. The flag starts false, so setDialogEnabled(true) must be called before the
 * list can open.
 */
package projekt.launcher.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A simple wrapper for enabling dialogs.
 */
public class ProListPreference extends ListPreference {

    public boolean dialogEnabled;
    public ProListPreference(Context context) {
        super(context, null);
    }

    public ProListPreference(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public ProListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProListPreference(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDialogEnabled(boolean enabled) {
        dialogEnabled = enabled;
    }

    @Override
    public void onClick() {
        if (dialogEnabled) {
            // The superclass click handling is skipped; the dialog is requested directly from the
            // preference manager.
            getPreferenceManager().showDialog(this);
        }
    }
}

package projekt.launcher;

import android.app.Activity;

/**
 * An empty home activity, disabled in the manifest. The set-default flow enables it for a moment,
 * so that Android has two home apps and asks the user which one to keep.
 */
public class ProjektDummyLauncher extends Activity {
}

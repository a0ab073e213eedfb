/*
 * Connects the launcher to the minus-one feed overlay through LauncherClient and keeps that
 * connection in step with preferences and wallpaper colours. The constructor installs
 * NexusLauncherCallbacks as the launcher's callbacks. onCreate builds the overlay and client,
 * fills the shared hintBundle, and registers listeners that onDestroy removes. Preference changes
 * rebuild the client's flags and colour changes refresh the hints; each pushes config through
 * exchangeConfig only once window attributes exist. connectFeed clears persistent flags when the
 * feed package is not enabled, then reconnects the client.
 */
package projekt.launcher.providers.google;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import androidx.core.graphics.ColorUtils;

import com.google.android.libraries.gsa.launcherclient.ClientOptions;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.gsa.launcherclient.LauncherClientService;
import com.google.android.libraries.launcherclient.ILauncherOverlay;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherCallbacks;
import com.android.launcher3.LauncherExterns;
import com.android.launcher3.compatuioverrides.WallpaperColorInfo;
import com.android.launcher3.util.Themes;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import projekt.launcher.App;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.providers.google.search.ItemInfoUpdateReceiver;
import projekt.launcher.views.smartspace.SmartspaceView;

public class NexusLauncher {

    public final Launcher launcher;
    public final LauncherExterns launcherExterns;
    public final LauncherCallbacks callbacks;

    public LauncherClient searchClient;
    public NexusLauncherOverlay overlay;
    /**
     * isReady is set to true by connectFeed.
     */
    public boolean isReady, isResumed, isOverlayActive;
    /**
     * Filled by onCreate and onExtractedColorsChanged with the system UI visibility, two
     * background colour hints and whether the main colour is dark.
     */
    public final Bundle hintBundle = new Bundle();
    public ItemInfoUpdateReceiver itemInfoReceiver;

    /**
     * Composites the theme's all-apps scrim colour over the given colour. The result is that
     * colour as seen under the scrim, and the scrim's alpha sets how much of the colour shows
     * through.
     */
    public static int blendScrimColor(int color, Context context) {
        int scrimColor = Themes.getAttrColor(context, R.attr.allAppsScrimColor);
        return ColorUtils.compositeColors(scrimColor, color);
    }

    public NexusLauncher(ProjektLauncher launcher) {
        this.launcher = launcher;
        // The same ProjektLauncher object serves as both the Launcher and the LauncherExterns.
        this.launcherExterns = launcher;
        this.callbacks = new NexusLauncherCallbacks();

        // Registers the callbacks so the launcher routes its lifecycle calls to them.
        this.launcherExterns.setLauncherCallbacks(this.callbacks);
    }

    public class NexusLauncherCallbacks implements LauncherCallbacks, SharedPreferences.OnSharedPreferenceChangeListener, WallpaperColorInfo.OnChangeListener {

        public SmartspaceView smartspaceView;

        /**
         * Retries every 500 ms while the minus-one pref is on, searchClient is not destroyed,
         * its window attributes are set and the overlay is inactive.
         */
        public class FeedReconnector implements Runnable {
            public final Handler handler = new Handler();
            public int retryCount;

            @Override
            public void run() {
                SharedPreferences sp = App.getPrefs();
                // Because retryCount++ is evaluated last, it only advances when the other checks
                // pass. Values 0 through 9 pass, so at most ten exchanges are posted, and the run
                // that sees 10 stops. Once any check fails, no further run is posted.
                if (sp.getBoolean("pref_enable_minus_one", true) && !searchClient.mDestroyed && searchClient.mWindowAttrs != null && !overlay.isActive && retryCount++ < 10) {
                    searchClient.exchangeConfig();
                    handler.postDelayed(this, 500);
                }
            }

            /**
             * Removes any retry still pending on this handler.
             */
            public void cancelReconnect() {
                handler.removeCallbacks(this);
            }
        }

        public final FeedReconnector feedReconnector = new FeedReconnector();

        public void onCreate(Bundle savedInstanceState) {
            SharedPreferences sp = App.getPrefs();
            overlay = new NexusLauncherOverlay(launcher);
            // Bit 1 follows the minus-one preference, which defaults to on, and 2, 4 and 8 are
            // always set. With the pref off the flags are 14; with it on they are 15.
            searchClient = new LauncherClient(launcher, overlay, new ClientOptions((sp.getBoolean("pref_enable_minus_one", true) ? 1 : 0) | 2 | 4 | 8));
            // The overlay keeps a reference back to its client.
            overlay.feedClient = searchClient;

            // Registered so onSharedPreferenceChanged can update the client's flags.
            sp.registerOnSharedPreferenceChangeListener(this);

            smartspaceView = launcher.findViewById(R.id.search_container_workspace);

            hintBundle.putInt("system_ui_visibility", launcher.getWindow().getDecorView()
                    .getSystemUiVisibility());

            final WallpaperColorInfo colorInfo = WallpaperColorInfo.getInstance(launcher);
            colorInfo.mListeners.add(this);

            // Both wallpaper colours get the same alpha from resources before being blended under
            // the scrim.
            int alpha = launcher.getResources().getInteger(R.integer.extracted_color_gradient_alpha);
            hintBundle.putInt("background_color_hint", blendScrimColor(
                    ColorUtils.setAlphaComponent(colorInfo.mMainColor, alpha), launcher));
            hintBundle.putInt("background_secondary_color_hint", blendScrimColor(
                    ColorUtils.setAlphaComponent(colorInfo.mSecondaryColor, alpha), launcher));
            hintBundle.putBoolean("is_background_dark", Themes.getAttrBoolean(launcher, R.attr.isMainColorDark));
            // The same bundle object is assigned here, so later puts into hintBundle also change
            // what searchClient.mLayoutHints refers to.
            searchClient.mLayoutHints = hintBundle;
            // Config is pushed only when the client has window attributes and the API version is 7
            // or newer. Otherwise the hints wait in the bundle.
            if (searchClient.mWindowAttrs != null && LauncherClient.sApiVersion >= 7) {
                searchClient.exchangeConfig();
            }

            // The receiver listens on the launcher's own shared prefs, which are separate from
            // App.getPrefs().
            ItemInfoUpdateReceiver receiver = getItemInfoReceiver();
            receiver.launcher.getSharedPrefs().registerOnSharedPreferenceChangeListener(receiver);
        }

        public void onResume() {

        }

        /** Undoes onCreate's registrations, so a recreated launcher leaves no live callbacks. */
        public void onDestroy() {
            WallpaperColorInfo.getInstance(launcher).mListeners.remove(this);
            App.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
            // getItemInfoReceiver returns the same instance that onCreate registered, so this
            // unregisters the right listener.
            launcher.getSharedPrefs().unregisterOnSharedPreferenceChangeListener(getItemInfoReceiver());
        }

        public void onStateChanged(int newState) {

        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        public void onSaveInstanceState(Bundle outState) {

        }

        public boolean hasSearchOverlay() {
            return false;
        }

        public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {

        }

        public void connectFeed() {
            boolean feedEnabled = false;
            try {
                // The feed counts as enabled only if this package is installed and enabled.
                // NameNotFoundException leaves feedEnabled false.
                ApplicationInfo info = (launcher.getPackageManager().getApplicationInfo("com.google.android.googlequicksearchbox", 0));
                feedEnabled = info.enabled;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (!feedEnabled) {
                // Clears the stored persistent flags when the package is missing or disabled.
                overlay.setPersistentFlags(0);
            }
            isReady = true;
            LauncherClient client = searchClient;
            if (!client.mDestroyed) {
                LauncherClientService service = client.mLauncherService;
                service.mStopped = false;
                if (service.mStopped && service.mOverlay == null) {
                    service.disconnect();
                }
                // Reconnecting and pushing state happen only while the client is not destroyed.
                client.reconnect();
                // Bit 1 is added to the activity state, and the whole value is pushed only when both
                // binder and window attributes exist; a RemoteException is dropped.
                client.mActivityState |= 1;
                ILauncherOverlay binder = client.mOverlay;
                if (binder != null && client.mWindowAttrs != null) {
                    try {
                        binder.setActivityState(client.mActivityState);
                    } catch (RemoteException e) {
                    }
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("pref_enable_minus_one".equals(key)) {
                int flags = (sharedPreferences.getBoolean("pref_enable_minus_one", true) ? 1 : 0)
                        | 2 | 4 | 8;

                // Only a real change to the flags causes a config exchange. For example, turning
                // the pref on changes 14 to 15 and pushes it; a value equal to mFlags changes
                // nothing.
                if (flags != searchClient.mFlags) {
                    searchClient.mFlags = flags;
                    if (searchClient.mWindowAttrs != null) {
                        searchClient.exchangeConfig();
                    }
                }
            }
        }

        @Override
        public void onExtractedColorsChanged(WallpaperColorInfo wci) {
            // Recomputes the hints the same way onCreate does, but from the changed
            // WallpaperColorInfo.
            int alpha = launcher.getResources().getInteger(R.integer.extracted_color_gradient_alpha);
            hintBundle.putInt("background_color_hint", blendScrimColor(
                    ColorUtils.setAlphaComponent(wci.mMainColor, alpha), NexusLauncher.this.launcher));
            hintBundle.putInt("background_secondary_color_hint", blendScrimColor(
                    ColorUtils.setAlphaComponent(wci.getSecondaryColor(), alpha), NexusLauncher.this.launcher));
            hintBundle.putBoolean("is_background_dark", Themes.getAttrBoolean(NexusLauncher.this.launcher, R.attr.isMainColorDark));
            searchClient.mLayoutHints = hintBundle;
            if (searchClient.mWindowAttrs != null && LauncherClient.sApiVersion >= 7) {
                searchClient.exchangeConfig();
            }
        }

        /**
         * Lazily creates one receiver tied to the launcher and these callbacks and stores it in
         * the outer field, so onCreate and onDestroy both work on that same object.
         */
        public final ItemInfoUpdateReceiver getItemInfoReceiver() {
            if (itemInfoReceiver == null) {
                itemInfoReceiver = new ItemInfoUpdateReceiver(launcher, callbacks);
            }
            return itemInfoReceiver;
        }
    }
}

/*
 * Hosts the launcher's settings screens in one activity, swapping preference fragments into a
 * container and setting the title of a custom action bar view from the class of the fragment
 * shown. When ProjektLauncher.loadAllFragments is set, it also adds a container-less copy of every
 * class in fragmentClasses, and after each commit it records their categorised preferences in the
 * static preferenceOwners map, which onDestroy empties. Colour picker results arrive through
 * onColorSelection and are routed by a "Fragment|key" dialog tag to the fragment whose class name
 * is in the tag. Static flags on ProjektLauncher tie lifecycles together: recreateSettings forces
 * a recreate, loadAllFragments triggers re-indexing, and settingsCreated is set at the end of
 * onCreate and cleared in onResume. A local RELOAD broadcast, heard only between onResume and
 * onPause, recreates the activity.
 */
package projekt.launcher.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import java.util.LinkedHashMap;

import projekt.launcher.App;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.fragments.HomeFragment;
import projekt.launcher.fragments.SearchFragment;
import projekt.launcher.fragments.advanced.DebuggingFragment;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.fragments.behaviour.AnimationsFragment;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.fragments.layout.GridFragment;
import projekt.launcher.fragments.layout.InterfaceFragment;
import projekt.launcher.fragments.layout.WidgetFragment;
import projekt.launcher.fragments.layout.pages.Desktop;
import projekt.launcher.fragments.layout.pages.Dock;
import projekt.launcher.fragments.layout.pages.Drawer;
import projekt.launcher.fragments.layout.widgets.Qsb;
import projekt.launcher.fragments.layout.widgets.Smartspace;
import projekt.launcher.fragments.theming.ColourFragment;
import projekt.launcher.fragments.theming.IconographyFragment;
import projekt.launcher.fragments.theming.TypographyFragment;
import projekt.launcher.fragments.theming.iconography.AppDrawer;
import projekt.launcher.fragments.theming.iconography.Homescreen;
import projekt.launcher.utils.ThemeHandler;

/**
 * Implements ColorChooserDialog.ColorCallback, so colour picker results are delivered to this
 * activity, which forwards them to the fragment named in the dialog tag.
 */
public class SettingsActivity extends AppCompatActivity
        implements ColorChooserDialog.ColorCallback {

    public static final String TAG = "SettingsActivity";
    /**
     * Each class needs a public no-argument constructor for newInstance() in onCreate. Only
     * classes that are instances of PreferenceFragmentCompat get their preferences indexed.
     */
    public static Class[] fragmentClasses = {
            AnimationsFragment.class,
            ColourFragment.class,
            DebuggingFragment.class,
            Desktop.class,
            Dock.class,
            Drawer.class,
            GesturesFragment.class,
            GridFragment.class,
            IconographyFragment.class,
            InterfaceFragment.class,
            Qsb.class,
            Smartspace.class,
            TypographyFragment.class,
            WidgetFragment.class
    };
    /**
     * Static, so it outlives a single activity instance and onDestroy must clear it. Each
     * preference is mapped to the class of the first fragment that listed it. Insertion order
     * follows the order in which the posted collectPreferenceOwners calls run.
     */
    public static LinkedHashMap<Preference, Class> preferenceOwners = new LinkedHashMap<>();
    /**
     * Set only when a support action bar exists, yet setTitleForFragment writes to it
     * unconditionally whenever it resolves a title.
     */
    public TextView titleView;
    /**
     * The action check repeats the IntentFilter used in onResume. Any matching local broadcast
     * rebuilds the whole activity through the overridden recreate, which also re-indexes every
     * screen.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("projekt.launcher.activity.action.RELOAD".equals(intent.getAction())) {
                recreate();
            }
        }
    };

    @Override
    public void onColorSelection(ColorChooserDialog dialog, int color) {
        // Tags are expected as "Owner|key", for example "ColourFragment|top_glow", which splits
        // into ["ColourFragment", "top_glow"]. The pipe is escaped because split takes a regex.
        // Each owner handled below reads index 1, so its tags must contain a pipe.
        String key = dialog.tag();
        String[] keyUnwrapped = key.split("\\|");
        // An owner or key that no case matches falls through every switch, and the chosen colour
        // is dropped without being saved.
        switch (keyUnwrapped[0]) {
            case "ColourFragment":
                // The lookup uses the full class name, the tag that replaceFragment and
                // addFragment give every fragment. If no ColourFragment is attached, the colour is
                // discarded.
                ColourFragment colourFragment = (ColourFragment) getSupportFragmentManager().findFragmentByTag(ColourFragment.class.getName());
                if (colourFragment == null) return;
                switch (keyUnwrapped[1]) {
                    case "launcher_theme":
                        // Each ColourFragment case passes the colour, the key string for that
                        // setting and the fragment's matching field to saveColor. Only the accent
                        // colour case goes on to rebuild the activity.
                        colourFragment.saveColor(color,
                                "pref_launcher_accent_color",
                                colourFragment.launcherAccentColor);
                        // recreate the activity, reopening the colour fragment
                        reloadColourFragment();
                        break;
                    case "top_glow":
                        colourFragment.saveColor(color,
                                "pref_enable_custom_gradient_top_glow_color",
                                colourFragment.topGlowColor);
                        break;
                    case "bottom_glow":
                        colourFragment.saveColor(color,
                                "pref_enable_custom_gradient_bottom_glow_color",
                                colourFragment.bottomGlowColor);
                        break;
                    case "scrim":
                        colourFragment.saveColor(color,
                                "pref_custom_drawer_background_color",
                                colourFragment.drawerBackgroundColor);
                        break;
                    case "allapps_qsb":
                        colourFragment.saveColor(color,
                                "pref_drawer_qsb_color",
                                colourFragment.drawerQsbColor);
                        break;
                    case "workspace_qsb":
                        colourFragment.saveColor(color,
                                "pref_workspace_qsb_color",
                                colourFragment.workspaceQsbColor);
                        break;
                    case "gicon_qsb":
                        colourFragment.saveColor(color,
                                "pref_gicon_qsb_color",
                                colourFragment.gIconQsbColor);
                        break;
                    case "gicon_qsb_drawer":
                        colourFragment.saveColor(color,
                                "pref_gicon_qsb_drawer_color",
                                colourFragment.gIconQsbDrawerColor);
                        break;
                    case "dock_background":
                        colourFragment.saveColor(color,
                                "pref_dock_background_color",
                                colourFragment.dockBackgroundColor);
                        break;
                    case "folder_background":
                        colourFragment.saveColor(color,
                                "pref_folder_background_color",
                                colourFragment.folderBackgroundColor);
                        break;
                    case "drawer_scroll_indicator":
                        colourFragment.saveColor(color,
                                "pref_drawer_scroll_indicator",
                                colourFragment.drawerScrollIndicatorColor);
                        break;
                    case "smartspace_color":
                        colourFragment.saveColor(color,
                                "pref_smartspace_color",
                                colourFragment.smartspaceColor);
                        break;
                }
                break;
            // Only the icon shape colour key is handled here. The colour goes to the
            // IconographyFragment found by its class-name tag.
            case "IconographyFragment":
                switch (keyUnwrapped[1]) {
                    case "pref_draw_icon_shape_color_mode_color":
                        IconographyFragment iconographyFragment = (IconographyFragment)
                                getSupportFragmentManager().findFragmentByTag(IconographyFragment.class.getName());
                        iconographyFragment.setIconShapeColor(color);
                        break;
                }
                break;
            // Three iconography screens share this owner prefix, and the key after the pipe
            // decides which of them receives the text colour.
            case "BaseIconographyFragment":
                switch (keyUnwrapped[1]) {
                    case "workspace_icon_text_color":
                        Homescreen homescreen = (Homescreen)
                                getSupportFragmentManager().findFragmentByTag(Homescreen.class.getName());
                        homescreen.setIconTextColor(color);
                        break;
                    case "dock_icon_text_color":
                        // Fully qualified because the imported Dock is the layout pages screen,
                        // not this iconography screen.
                        projekt.launcher.fragments.theming.iconography.Dock dock =
                                (projekt.launcher.fragments.theming.iconography.Dock)
                                getSupportFragmentManager().findFragmentByTag(projekt.launcher.fragments.theming.iconography.Dock.class.getName());
                        dock.setIconTextColor(color);
                        break;
                    case "app_drawer_icon_text_color":
                        AppDrawer appDrawer = (AppDrawer)
                                getSupportFragmentManager().findFragmentByTag(AppDrawer.class.getName());
                        appDrawer.setIconTextColor(color);
                        break;
                }
                break;
        }
    }

    /**
     * Cancelling the picker saves nothing and changes no state.
     */
    @Override
    public void onColorChooserDismissed(ColorChooserDialog dialog) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a running launcher instance, the settings are not built. The launcher activity
        // is started instead and this one closes.
        if (LauncherAppState.INSTANCE == null || LauncherAppState.INSTANCE.mLauncher == null) {
            startActivity(new Intent(this, ProjektLauncher.class));
            finish();
            return;
        }
        // Runs before setContentView, so the layout is inflated under whatever theme the handler
        // applies.
        new ThemeHandler(this).applyTheme();
        setContentView(R.layout.settings_activity);

        // The flag is cleared before recreating, so the next onCreate does not recreate again. The
        // return skips the dialogs, toolbar and fragment setup for this instance.
        if (ProjektLauncher.recreateSettings) {
            ProjektLauncher.recreateSettings = false;
            recreate();
            return;
        }

        // purchase verification dialogs
        SharedPreferences preferences = App.getPreferences();
        // The shown flag is saved before the dialog appears, so it is offered once even if it is
        // dismissed with back or the activity is destroyed.
        if (preferences.getBoolean("pref_should_be_grateful", false) &&
                !preferences.getBoolean("pref_appreciation_showed", false)) {
            preferences.edit().putBoolean("pref_appreciation_showed", true).apply();
            SettingsActivity activity = this;
            AlertDialog.Builder appreciateDialog =
                    new AlertDialog.Builder(this);
            appreciateDialog.setTitle(R.string.pro_purchase_verified);
            appreciateDialog.setMessage(R.string.pro_purchase_verified_message);
            appreciateDialog.setPositiveButton(R.string.ok, (dialogInterface, in) -> {
                dialogInterface.dismiss();
                // The positive button opens this package's details page through the market URI
                // scheme.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=" + activity.getPackageName())));
            });
            appreciateDialog.setNegativeButton(R.string.later, (dialogInterface, id) ->
                    dialogInterface.dismiss());
            appreciateDialog.create().show();
        }
        // The error flag is cleared at once, so the dialog appears once per failure report.
        // setCancelable(false) leaves Retry as the only way to close it.
        if (preferences.getBoolean("pref_show_verification_error", false)) {
            preferences.edit().putBoolean("pref_show_verification_error", false).apply();
            AlertDialog.Builder errorDialog =
                    new AlertDialog.Builder(this);
            errorDialog.setTitle(R.string.plus_verification_failed_title);
            errorDialog.setMessage(R.string.plus_verification_failed_message);
            errorDialog.setPositiveButton(R.string.retry, (dialogInterface, in) -> {
                dialogInterface.dismiss();
                // The retry runs only if the App instance is still reachable. Otherwise the dialog
                // just closes.
                if (App.instance.get() != null) {
                    App.instance.get().billing.queryAndVerifyPurchases();
                }
            });
            errorDialog.setCancelable(false);
            errorDialog.create().show();
        }

        // With no action bar, titleView stays null and the back and search buttons never exist.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Utilities.themeActionBar(this, actionBar);
            View toolbarView = getLayoutInflater().inflate(
                    R.layout.settings_toolbar, null, false);
            // show the custom toolbar view
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(toolbarView);
            View view = actionBar.getCustomView();

            titleView = view.findViewById(R.id.title);
            // Tapping the title opens the system's application details page for this package.
            titleView.setOnClickListener(v -> {
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(
                        "package:" + getPackageName()));
                startActivity(intent);
            });
            ImageView back = view.findViewById(R.id.back);
            back.setOnClickListener(v -> onBackPressed());
            ImageView search = view.findViewById(R.id.search);
            search.setOnClickListener(v -> {
                // The button is hidden after replaceFragment, because replaceFragment calls
                // showSearchButton first and would otherwise make it visible again. GONE frees the
                // toolbar space.
                replaceFragment(this, new SearchFragment());
                setSearchVisibility(false);
            });
        }

        // This is a one-shot flag. Every class is instantiated and added so its preferences reach
        // preferenceOwners. The catch sits outside the loop, so one failing newInstance() stops
        // the remaining classes from loading. The copies go in before the screen that is shown,
        // so that a lookup by tag, which finds the newest, finds the shown screen.
        if (ProjektLauncher.loadAllFragments) {
            // Cleared before the loop, so indexing runs once per request even if instantiation
            // fails.
            ProjektLauncher.loadAllFragments = false;
            // add every settings fragment so its preferences get indexed
            try {
                for (Class c: fragmentClasses) {
                    Fragment f = (Fragment) c.newInstance();
                    addFragment(this, f);
                }
            } catch (InstantiationException | IllegalAccessException e) {
                Log.e(TAG, "failed to load fragment", e);
            }
        }

        Intent intent = getIntent();
        boolean doLaunchHome = true;
        // When both extras are present, the widgets screen wins because it is tested first. A
        // screen opened from an extra is pushed without HomeFragment beneath it, which
        // onBackPressed detects when home is null.
        if (intent != null) {
            BasePreferenceFragmentCompat fragment = null;
            if (intent.getBooleanExtra("launch_widgets_fragment", false)) {
                fragment = new WidgetFragment();
            } else if (intent.getBooleanExtra("launch_colour_fragment", false)) {
                fragment = new ColourFragment();
            }
            if (fragment != null) {
                doLaunchHome = false;
                replaceFragment(this, fragment);
            }
        }
        if (doLaunchHome) {
            // Default entry is HomeFragment. Like every replaceFragment call, this pushes a back
            // stack entry.
            replaceFragment(this, new HomeFragment());
        }
        Utilities.changeActivityTheme(this);
        // Marks that onCreate finished. onResume clears the flag again.
        ProjektLauncher.settingsCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Utilities.changeActivityTheme(this);
        ProjektLauncher.settingsCreated = false;
        // Checked here as well as in onCreate, so a request made while the activity sat in the
        // background is honoured when it returns.
        if (ProjektLauncher.recreateSettings) {
            ProjektLauncher.recreateSettings = false;
            recreate();
        }

        // Registered here and unregistered in onPause, so reload broadcasts only take effect while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver,
                new IntentFilter("projekt.launcher.activity.action.RELOAD"));
    }

    /**
     * The full class name serves as both the fragment tag and the back stack name, which is what
     * every findFragmentByTag lookup here relies on. commitAllowingStateLoss lets the swap go
     * through even after state has been saved. The title is chosen by the simple name, and the
     * search button is made visible first.
     */
    public static void replaceFragment(SettingsActivity activity, Fragment fragment) {
        String fragmentClass = fragment.getClass().getName();
        activity.showSearchButton();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out,
                R.animator.fade_in, R.animator.fade_out);
        transaction.replace(R.id.container, fragment, fragmentClass);
        transaction.addToBackStack(fragmentClass);
        transaction.commitAllowingStateLoss();
        activity.setTitleForFragment(fragment.getClass().getSimpleName());
    }

    public static void addFragment(SettingsActivity activity,
                                   Fragment fragment) {
        String fragmentClass = fragment.getClass().getName();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Added with no container, so getId() is 0. recreate uses this to find and remove these
        // indexing copies. They are not put on the back stack.
        transaction.add(fragment, fragmentClass);
        transaction.commit();
        // commit only schedules the transaction. Posting the collection to the main thread's queue
        // makes it run in a later message, once the fragment's preference screen has been built.
        new Handler().post(() -> activity.collectPreferenceOwners(fragment));
    }

    /**
     * Only children of top-level PreferenceCategory entries are indexed. Preferences placed
     * directly on the screen, or nested deeper, are skipped. The first fragment to claim a
     * preference keeps it. Fragments that are not instances of PreferenceFragmentCompat are
     * ignored.
     */
    public final void collectPreferenceOwners(Fragment fragment) {
        if (fragment instanceof PreferenceFragmentCompat) {
            PreferenceFragmentCompat f = (PreferenceFragmentCompat) fragment;
            // The screen must already exist here, which is why addFragment defers this call
            // instead of running it straight after commit.
            PreferenceGroup screen = f.getPreferenceScreen();
            for (int i = 0, count = screen.getPreferenceCount(); i < count; i++) {
                Preference p = screen.getPreference(i);
                if (p instanceof PreferenceCategory) {
                    PreferenceCategory category = (PreferenceCategory) p;
                    for (int j = 0, categoryCount=category.getPreferenceCount();j<categoryCount; j++) {
                        Preference preference = category.getPreference(j);
                        if (!preferenceOwners.containsKey(preference)) {
                            preferenceOwners.put(preference, fragment.getClass());
                        }
                    }
                }
            }
        }
    }

    /**
     * The name is a simple class name, so same-named classes in different packages, such as the
     * two Dock screens, map alike. Names not listed, for example SearchFragment or Desktop, leave
     * the current title unchanged.
     */
    public final void setTitleForFragment(String name) {
        String title = null;
        switch (name) {
            case "HomeFragment":
                title = getString(R.string.settings_toolbar);
                break;
            case "ColourFragment":
                title = getString(R.string.home_category_theme_subcategory_colours);
                break;
            case "IconographyFragment":
                title = getString(R.string.home_category_theme_subcategory_iconography);
                break;
            case "TypographyFragment":
                title = getString(R.string.home_category_theme_subcategory_typography);
                break;
            case "GridFragment":
                title = getString(R.string.home_category_layout_subcategory_grids);
                break;
            case "InterfaceFragment":
                title = getString(R.string.home_category_layout_subcategory_interface);
                break;
            case "WidgetFragment":
                title = getString(R.string.home_category_layout_subcategory_widgets);
                break;
            case "AnimationsFragment":
                title = getString(R.string.home_category_behaviour_subcategory_animations);
                break;
            case "GesturesFragment":
                title = getString(R.string.home_category_behaviour_subcategory_gestures);
                break;
            case "DebuggingFragment":
                title = getString(R.string.home_category_advanced_subcategory_debugging);
                break;
            case "BiometricsFragment":
                title = getString(R.string.pref_biometrics_per_app);
                break;
            case "OverviewCustomizationFragment":
                title = getString(R.string.pages_overview_customization);
                break;
            case "HiddenAppsFragment":
                title = getString(R.string.pref_pages_hide_apps_title);
                break;
        }
        if (title != null) {
            titleView.setText(title);
        }
    }

    public void setSearchVisibility(boolean keepSpace) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            ImageView searchButton = actionBarView.findViewById(R.id.search);
            // INVISIBLE keeps the button's space in the toolbar, while GONE removes it. Opening
            // search passes false, so its space is collapsed.
            searchButton.setVisibility(keepSpace ? View.INVISIBLE : View.GONE);
        }
    }

    public void requestPermissionsCompat(String[] permissions, int requestCode) {
        // The results come back to onRequestPermissionsResult below, which hands them to every
        // attached fragment.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * This returns the first non-null fragment, in list order, for which isVisible() is true, or
     * null if there is none.
     */
    public final Fragment getVisibleFragment(){
        for (Fragment fragment: getSupportFragmentManager().getFragments()){
            // The container-less indexing copies have no attached view, so isVisible() is false
            // for them and they are never returned.
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    public void reloadColourFragment() {
        // The current intent is reused, so the extras the activity was launched with are kept. The
        // colour extra is added only when ColourFragment is on screen, and onCreate reads it to
        // reopen ColourFragment instead of HomeFragment.
        Intent intent = getIntent();
        ColourFragment colourFragment = (ColourFragment) getSupportFragmentManager()
                .findFragmentByTag(ColourFragment.class.getName());
        if (colourFragment != null && colourFragment.isVisible()) {
            intent.putExtra("launch_colour_fragment", true);
        }
        setIntent(intent);
        recreate();
    }

    public void showSearchButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            ImageView searchButton = actionBarView.findViewById(R.id.search);
            // Restores the button that the search action sets to GONE. Every replaceFragment call
            // and every back press runs this.
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The button is shown before the new screen is known, so any screen reached by going back,
        // including one popped from search, shows it.
        showSearchButton();

        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag(
                HomeFragment.class.getName()
        );

        AppDrawer appDrawer = (AppDrawer) getSupportFragmentManager().findFragmentByTag(
                AppDrawer.class.getName()
        );

        Dock dockGrid = (Dock) getSupportFragmentManager().findFragmentByTag(
                Dock.class.getName()
        );

        Homescreen homescreen = (Homescreen) getSupportFragmentManager().findFragmentByTag(
                Homescreen.class.getName()
        );

        Qsb qsb = (Qsb) getSupportFragmentManager().findFragmentByTag(
                Qsb.class.getName()
        );

        Smartspace smartspace = (Smartspace) getSupportFragmentManager().findFragmentByTag(
                Smartspace.class.getName()
        );

        Desktop desktop = (Desktop) getSupportFragmentManager().findFragmentByTag(
                Desktop.class.getName()
        );

        Drawer drawer = (Drawer) getSupportFragmentManager().findFragmentByTag(
                Drawer.class.getName()
        );

        Dock dockGrid2 = (Dock) getSupportFragmentManager().findFragmentByTag(
                Dock.class.getName()
        );

        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentByTag(
                SearchFragment.class.getName()
        );

        // On the home screen, back sends the user to the device's home screen instead of popping
        // the stack, so this activity stays alive underneath.
        if (getVisibleFragment() == home) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else if (home == null) {
            // only reached if launched with parameter
            finishAffinity();
        } else if ((appDrawer != null && appDrawer.isVisible()) ||
                (dockGrid != null && dockGrid.isVisible())      ||
                (homescreen != null && homescreen.isVisible())  ||
                (qsb != null && qsb.isVisible())                ||
                (smartspace != null && smartspace.isVisible())  ||
                (desktop != null && desktop.isVisible())        ||
                (drawer != null && drawer.isVisible())          ||
                (dockGrid2 != null && dockGrid2.isVisible())    ||
                (search != null && search.isVisible()))  {
            super.onBackPressed();
        } else {
            // The pop runs before the lookup, so the title comes from the screen now revealed. If
            // nothing is visible, the title stays as it was.
            super.onBackPressed();
            if (getVisibleFragment() != null) setTitleForFragment(getVisibleFragment().getClass().getSimpleName());
        }
    }

    /**
     * The recreate empties the search index (onDestroy): the new settings add and index every
     * screen again, so the old hidden copies are dropped rather than restored beside them.
     */
    @Override
    public void recreate() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == 0 && fragment instanceof PreferenceFragmentCompat) {
                transaction.remove(fragment);
            }
        }
        // commitNow runs the removal before super.recreate saves fragment state. A plain commit
        // would still be pending when the state is saved.
        transaction.commitNowAllowingStateLoss();
        // Makes the new instance's onCreate add and index every screen again.
        ProjektLauncher.loadAllFragments = true;
        super.recreate();
    }

    @Override
    public void onDestroy() {
        // The map is static and holds Preference objects from this instance's fragments, so it is
        // emptied as the instance goes away.
        preferenceOwners.clear();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);

        // A session opened straight to the widgets screen is ended as soon as it is paused,
        // together with the rest of the task.
        if (getIntent() != null && getIntent().getBooleanExtra("launch_widgets_fragment", false)) {
            finishAffinity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Every attached fragment receives the result, including the container-less indexing
        // copies, and each fragment decides from the request code whether it applies.
        for (Fragment fragment: getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

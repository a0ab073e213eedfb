/*
 * Builds the iconography settings screen and gives each preference a listener from app.theming.
 * The static helpers below open the matching choice, colour, icon-pack and page dialogs from a
 * FragmentManager or context plus the clicked preference. The fragment listens to the shared
 * preferences from the end of onCreatePreferences until onDestroy. Whenever a shape setting
 * changes, whichever screen wrote it, the launcher's icons are reloaded. setIconShapeColor writes
 * through the iconShapeColor field that onCreatePreferences looks up, so it needs that method to
 * have run first.
 */
package projekt.launcher.fragments.theming;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

import com.android.launcher3.LauncherAppState;

import java.util.Arrays;

import app.theming.IconographyClickListener;
import app.theming.IconographyPickerDialogClickListener;
import app.theming.IconographySeekbarChangeListener;
import app.theming.IconographySelectionDialogClickListener;
import app.theming.IconographySettingsPageClickListener;
import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.fragments.theming.iconography.AppDrawer;
import projekt.launcher.fragments.theming.iconography.Dock;
import projekt.launcher.fragments.theming.iconography.Homescreen;
import projekt.launcher.utils.IconPackAdapter;
import projekt.launcher.utils.IconsHandler;
import projekt.launcher.views.ColorPickerPreference;
import projekt.launcher.views.SeekbarPreference;

/**
 * The iconography screen: the icon pack, the shape drawn around every icon with its fill, and
 * the pages that style icons and labels on the home screen, in the dock and in the app drawer.
 * Its colour dialog answers through SettingsActivity with the tag
 * "IconographyFragment|pref_draw_icon_shape_color_mode_color", which calls setIconShapeColor.
 */
public class IconographyFragment extends BasePreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** The preferences that open a styling page, each opening the page of its name. */
    public static final String[] settingsPageKeys = new String[]{
            "iconography_homescreen",
            "iconography_dock",
            "iconography_app_drawer"
    };

    /** Icon shape settings; changing one reloads the launcher's icons. */
    public static final String[] iconShapeKeys = new String[]{
            "pref_icon_shape",
            "pref_draw_icon_shape",
            "pref_icon_shape_icon_size",
            "pref_draw_icon_shape_color_mode",
            "pref_draw_icon_shape_color_mode_color"
    };

    /**
     * Fetched when the fragment is constructed; the listener is registered on and removed from
     * this same instance.
     */
    public final SharedPreferences prefs = App.getPrefs();

    // Fill colour of the icon shape
    public ColorPickerPreference iconShapeColor;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Added first, because every findPreference below looks up a key from this XML and each of
        // those keys must exist in it.
        addPreferencesFromResource(R.xml.iconography_preferences);
        // One manager is handed to every dialog and page listener, so they all show in the host
        // this fragment is added to.
        FragmentManager fragmentManager = getFragmentManager();

        Preference iconPack = findPreference("pref_icon_pack");
        // The summary names the pack current at creation; IconPackDialog refreshes it when the
        // list is dismissed.
        iconPack.setSummary(getIconPackLabel(getContext()));
        iconPack.setOnPreferenceClickListener(
                new IconographySelectionDialogClickListener(fragmentManager));

        String[] shapeEntries = getResources().getStringArray(R.array.icon_shape_entries);
        String[] shapeValues = getResources().getStringArray(R.array.icon_shape_values);
        Preference iconShape = findPreference("pref_icon_shape");
        // Entries and values are parallel arrays, so the stored value's index in values picks the
        // label. A stored value missing from values gives -1, which Math.max turns into 0, so the
        // first entry is shown instead of an out-of-range index.
        int shape = Arrays.asList(shapeValues).indexOf(prefs.getString("pref_icon_shape", "none"));
        iconShape.setSummary(shapeEntries[Math.max(shape, 0)]);
        iconShape.setOnPreferenceClickListener(
                new IconographyClickListener(getActivity(), shapeEntries, iconShape, shapeValues));

        SeekbarPreference iconSize =
                (SeekbarPreference) findPreference("pref_icon_shape_icon_size");
        iconSize.setValue(prefs.getInt("pref_icon_shape_icon_size", 80));
        SwitchPreference drawShape = (SwitchPreference) findPreference("pref_draw_icon_shape");
        drawShape.setOnPreferenceChangeListener(new IconographySeekbarChangeListener(iconSize));
        // Sets the slider's starting state from the switch; later toggles reach it through the
        // change listener set just above.
        iconSize.setEnabled(drawShape.isChecked());

        iconShapeColor =
                (ColorPickerPreference) findPreference("pref_draw_icon_shape_color_mode_color");
        iconShapeColor.setOnPreferenceClickListener(
                new IconographyPickerDialogClickListener(fragmentManager));
        // Runs before the listener is registered below, so writing the stored colour back here
        // never triggers an icon refresh.
        setIconShapeColor(prefs.getInt("pref_draw_icon_shape_color_mode_color", Color.WHITE));

        // Each of the three page keys gets its own listener; openSettingsPage tells the pages
        // apart by key.
        for (String key : settingsPageKeys) {
            findPreference(key).setOnPreferenceClickListener(
                    new IconographySettingsPageClickListener(fragmentManager));
        }

        // Registered after all setup writes above.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Without this, a destroyed fragment would still refresh icons on later changes.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the five shape keys trigger a refresh; any other key, null included, is ignored.
        if (Arrays.asList(iconShapeKeys).contains(key)) IconsHandler.refreshIcons();
    }

    /**
     * Shows the colour as "#RRGGBB" on the picker and stores it; called with the stored colour on
     * creation and with the picked one by SettingsActivity.
     */
    public void setIconShapeColor(int color) {
        // %08X prints all eight hex digits of the ARGB int, alpha first, negative ints included:
        // Color.WHITE (0xFFFFFFFF) gives "FFFFFFFF" and 0xFF2196F3 gives "FF2196F3".
        String hex = String.format("%08X", color);
        // Dropping the first two digits drops alpha, so the summaries become "#FFFFFF" and
        // "#2196F3".
        iconShapeColor.setSummary("#" + hex.toUpperCase().substring(2, hex.length()));
        iconShapeColor.setColor(color);
        // As a shape key, this write reaches onSharedPreferenceChanged once the listener is
        // registered and reloads the icons.
        prefs.edit().putInt("pref_draw_icon_shape_color_mode_color", color).apply();
    }

    /** The label of the active icon pack, or "Default". */
    public static CharSequence getIconPackLabel(Context context) {
        // The pack is a package name held by the launcher's IconsHandler; empty or null means none
        // is set.
        String pack = LauncherAppState.getInstance(context, false).mIconsHandler
                .getCurrentIconPack();
        if (!TextUtils.isEmpty(pack)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // The label is read from the installed package's ApplicationInfo; flag 0 asks for
                // no extra data.
                return packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(pack, 0));
            } catch (PackageManager.NameNotFoundException ignored) {
                // An uninstalled pack shows as the default.
            }
        }
        return context.getString(R.string.icon_pack_default);
    }

    /**
     * A single choice over entries, storing the matching entry of values as a string under the
     * preference's key and showing the chosen entry as its summary. The clicked preference is
     * the same one.
     */
    public static void showChoiceDialog(Context context, String[] entries, Preference preference,
                                        String[] values, Preference clicked) {
        SharedPreferences prefs = App.getPrefs();
        // With nothing stored, the first value counts as stored and its row starts checked. A
        // stored value outside values gives -1, which leaves every row unchecked.
        int checked = Arrays.asList(values)
                .indexOf(prefs.getString(preference.getKey(), values[0]));
        new AlertDialog.Builder(context)
                .setTitle(preference.getTitle())
                .setSingleChoiceItems(entries, checked, (dialog, which) -> {
                    // values[which] and entries[which] need both arrays to have the same length
                    // and order. One pick stores, relabels and closes; cancel stores nothing.
                    prefs.edit().putString(preference.getKey(), values[which]).apply();
                    preference.setSummary(entries[which]);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the colour dialog of the picker preference, starting from its stored colour. */
    public static void openPickerDialog(FragmentManager host, Preference preference) {
        ColorChooserDialog.Builder builder = new ColorChooserDialog.Builder(preference.getContext(),
                R.string.icon_shape_color_picker);
        // Alpha input is turned off, matching the summary, which shows only RGB.
        builder.allowUserColorInputAlpha(false);
        // Starts on the colour stored under the preference's own key, white when none is stored.
        builder.preselect(App.getPrefs().getInt(preference.getKey(), Color.WHITE));
        builder.dynamicButtonColor(false);
        // The tag joins this class's simple name and the key with "|"; renaming either changes the
        // tag the picked colour is matched by.
        builder.tag(IconographyFragment.class.getSimpleName() + "|" + preference.getKey());
        builder.show(host);
    }

    /** Opens the icon pack list; the preference's summary follows the pack chosen there. */
    public static void openSelectionDialog(FragmentManager host, Preference preference) {
        // The preference goes into a field, not into arguments, so it is lost if the system
        // re-creates the dialog; onDismiss then skips the summary.
        IconPackDialog dialog = new IconPackDialog();
        dialog.preference = preference;
        // The dialog's tag is its full class name.
        dialog.show(host, IconPackDialog.class.getName());
    }

    /**
     * Opens the styling page of the clicked preference in the settings container, as a sub-page
     * that back returns from. Its tag is its class name, under which SettingsActivity finds it.
     */
    public static void openSettingsPage(FragmentManager host, Preference preference) {
        BasePreferenceFragmentCompat page;
        // Only the three page keys open a page; any other key returns before a transaction is
        // started.
        switch (preference.getKey()) {
            case "iconography_homescreen":
                page = new Homescreen();
                break;
            case "iconography_dock":
                page = new Dock();
                break;
            case "iconography_app_drawer":
                page = new AppDrawer();
                break;
            default:
                return;
        }
        // The tag doubles as the back-stack entry's name, so the page can be found or popped by
        // its class name.
        final String tag = page.getClass().getName();
        FragmentTransaction transaction = host.beginTransaction();
        // The four animators are enter, exit, pop-enter and pop-exit, so going back fades as well.
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out,
                R.animator.fade_in, R.animator.fade_out);
        // replace removes whatever R.id.container shows, and the back-stack entry lets back
        // restore it.
        transaction.replace(R.id.container, page, tag);
        transaction.addToBackStack(tag);
        // commit() runs the transaction later on the main thread, so the page is not yet shown
        // when this returns.
        transaction.commit();
    }

    /** The shape's icon size only matters while the shape is filled. */
    public static void updateSeekbarState(SeekbarPreference seekbar, Preference preference,
                                          Object newValue) {
        // newValue is the switch's new state and must be a Boolean, or the cast throws; the
        // preference argument is not read.
        seekbar.setEnabled((boolean) newValue);
    }

    /** The icon pack list; its back and market rows close it. */
    public static class IconPackDialog extends DialogFragment
            implements IconPackAdapter.BackButtonPressListener {

        /** Shows the chosen pack; null when the dialog was re-created by the system. */
        public Preference preference;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The list is built in code and becomes the dialog's whole view; the adapter gets this
            // dialog as its back-button listener.
            RecyclerView recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new IconPackAdapter(getActivity(), this));
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.iconography_icon_pack_title)
                    .setView(recyclerView)
                    .create();
        }

        @Override
        public void onBackButtonPressed() {
            dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (preference != null) {
                // Runs on every dismissal and reads the current pack anew, so the summary is right
                // whichever way the list closed.
                preference.setSummary(getIconPackLabel(preference.getContext()));
            }
        }
    }
}

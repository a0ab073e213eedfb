/*
 * Shows an edit sheet for one launcher item, filled by populateAndShow: its icon, an editable
 * title, the package name, a reset button and, for non-shortcut items, a switch that hides the
 * app. Each edit is written at once, either to the shortcut's database columns or through the icon
 * cache, and sets the edited flag. handleClose dismisses any open icon pack popup, refreshes icons
 * once if anything was edited, clears the flag and hides the keyboard. The edited flag and the
 * popup field are the state shared between the listeners built in populateAndShow and the close
 * path.
 */
package projekt.launcher.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.AppInfo;
import com.android.launcher3.IconCache;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.graphics.DrawableFactory;
import com.android.launcher3.widget.WidgetsBottomSheet;

import java.util.Set;

import projekt.launcher.R;
import projekt.launcher.utils.CustomAppFilter;
import projekt.launcher.utils.IconsHandler;

/***
 * An instance of {@link WidgetsBottomSheet} with editing facility
 */
public class EditBottomSheet extends WidgetsBottomSheet {

    /**
     * Set by the title watcher (through markEdited) and by the reset button. handleClose reads and
     * clears it, so icons are refreshed once per close rather than once per keystroke.
     */
    public boolean edited;
    /**
     * Popup created when the icon is tapped. It is kept so handleClose can dismiss it, and set to
     * null afterwards so a later close does not dismiss it again.
     */
    public ListPopupWindow iconPackPopup;

    public EditBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void handleClose(boolean animate) {
        // The 200 base is scaled by the animation speed factor; for example 1.5 gives 300. The int
        // cast drops any fraction.
        handleClose(animate, (int) (200 * Utilities.getAnimationSpeedFactor()));
        if (iconPackPopup != null) {
            iconPackPopup.dismiss();
            iconPackPopup = null;
        }
        // The refresh happens only if at least one edit was recorded, and clearing the flag stops
        // the next close from refreshing when nothing new was edited.
        if (edited) {
            // Refresh icons
            IconsHandler.refreshIcons();
            edited = false; // Reset
        }
        // Make sure the keyboard is not opened
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while an input is accepting text; hiding never opens it.
        if (imm.isAcceptingText())
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onWidgetsBound() { /* intentionally left empty */ }

    @Override
    public void populateAndShow(final ItemInfo itemInfo) {
        super.populateAndShow(itemInfo);

        final boolean isDeepShortcut = Utilities.isDeepShortcut(itemInfo);
        final boolean isShortcut = itemInfo instanceof ShortcutInfo;
        // The activity the item launches. Its cache entry decides whether a custom icon exists,
        // and its label becomes the title on reset for items that are not deep shortcuts.
        final LauncherActivityInfo info = LauncherAppsCompat.getInstance(getContext())
                .resolveActivity(itemInfo.getIntent(), itemInfo.user);

        final IconsHandler iconsHandler = LauncherAppState.getInstance(getContext(),
            false).mIconsHandler;
        final IconCache iconCache = LauncherAppState.getInstance(getContext(),
            false).mIconCache;
        IconCache.CacheEntry iconEntry = iconCache.getCacheEntry(info);
        // A missing cache entry counts as not custom.
        final boolean isCustom = iconEntry != null && iconEntry.hasCustomIcon;
        // True only when the current icon pack matches the default one (case ignored) and there is
        // no custom icon. In that case the factory icon is shown without the icon shape applied.
        final boolean isDefault = iconsHandler.currentIconPack.equalsIgnoreCase(
            iconsHandler.defaultIconPack) && !isCustom;
        Resources res = getContext().getResources();

        // Get icon
        Drawable icon;
        Bitmap defaultIcon = iconCache.getNonNullIcon(iconEntry, itemInfo.user);
        BitmapDrawable scaledOriginalIcon = null;
        BitmapDrawable scaledIcon = new BitmapDrawable(res, defaultIcon);
        // Shortcuts show their own bitmap instead of the cache icon, so for them the shape is
        // always applied to that bitmap.
        if (isShortcut) {
            Bitmap originalBitmap = ((ShortcutInfo) itemInfo).iconBitmap;
            scaledOriginalIcon = new BitmapDrawable(res, originalBitmap);
        }
        if (scaledOriginalIcon != null)
            icon = iconsHandler.applyIconShape(scaledOriginalIcon);
        else {
            if (isDefault)
                icon = DrawableFactory.get(getContext()).newIcon(defaultIcon);
            else
                icon = iconsHandler.applyIconShape(scaledIcon);
        }

        final ImageView appIcon = findViewById(R.id.app_icon);
        final EditText titleEditor = findViewById(R.id.title);
        final TextView packageName = findViewById(R.id.packageName);
        final View reset = findViewById(R.id.reset);
        final View hideSwitch = findViewById(R.id.hide);
        // Effectively final copy of the chosen icon for the lambdas below. Reset shows it again in
        // the default-pack case, and title edits pass it to the cache.
        final Drawable finalIcon = icon;
        appIcon.setImageDrawable(icon);
        // Tapping the icon opens the icon pack chooser. The component comes from an AppInfo or
        // from a ShortcutInfo's intent; for any other item type the tap does nothing.
        appIcon.setOnClickListener(v -> {
            ComponentName componentName = null;
            if (itemInfo instanceof AppInfo) {
                componentName = ((AppInfo) itemInfo).componentName;
            } else if (itemInfo instanceof ShortcutInfo) {
                componentName = ((ShortcutInfo) itemInfo).intent.getComponent();
            }
            if (componentName != null) {
                iconPackPopup = iconsHandler.createIconPackPopup(
                        EditBottomSheet.this, (ImageView) v,
                        itemInfo, componentName, isShortcut);
                // A null popup is reported with the icon_pack_missing toast instead of showing
                // anything.
                if (iconPackPopup != null)
                    iconPackPopup.show();
                else
                    Toast.makeText(mLauncher, mLauncher.getString(
                            R.string.icon_pack_missing), Toast.LENGTH_SHORT)
                            .show();
            }
        });
        // Reset restores the original title and icon, stores the reset in the database, then marks
        // the sheet edited so the close path refreshes icons.
        reset.setOnClickListener(v -> {
            ShortcutInfo shortcutInfo = isShortcut ? (ShortcutInfo) itemInfo : null;
            Bitmap originalIcon = isShortcut ? shortcutInfo.originalIcon : null;
            Drawable appDefaultIcon = iconsHandler.applyIconShape(iconsHandler.getDefaultAppIcon(
                itemInfo.getTargetComponent()));
            // Deep shortcuts get their stored original title back; every other item gets the
            // resolved activity's label.
            titleEditor.setText(shortcutInfo != null && isDeepShortcut ? shortcutInfo.originalTitle : info.getLabel());
            if (isShortcut)
                appIcon.setImageBitmap(originalIcon);
            else
                appIcon.setImageDrawable(!isDefault ? appDefaultIcon : finalIcon);
            // For shortcuts, an empty title alias and null icon name and icon pack columns are
            // written, and setIcon is given null.
            if (isShortcut) {
                shortcutInfo.title = "";
                shortcutInfo.updateDatabase(
                    shortcutInfo.title.toString(), "titleAlias");
                shortcutInfo.iconName = null;
                shortcutInfo.iconPackPackageName = null;
                shortcutInfo.updateDatabase(null, "iconName");
                shortcutInfo.updateDatabase(null, "iconPackName");
                shortcutInfo.setIcon(getContext(), null);
            } else {
                // Other items go through the icon cache as a RESET of both TITLE and ICON, passing
                // the shaped default app icon and no title or pack data.
                iconCache.addCustomInfoToDataBase(
                    IconCache.RESET,
                    IconCache.TITLE | IconCache.ICON,
                    appDefaultIcon,
                    itemInfo,
                    null,
                    null,
                    null);
            }
            edited = true;
        });
        // The current title is set before the watcher is attached, so filling the field here is
        // not saved as an edit.
        titleEditor.setText(itemInfo.title);
        titleEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* intentionally left empty */ }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { /* intentionally left empty */ }

            @Override
            public void afterTextChanged(Editable s) {
                String newTitle = s.toString();
                if (isShortcut) {
                    ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
                    shortcutInfo.title = newTitle;
                    shortcutInfo.updateDatabase(
                        shortcutInfo.title.toString(), "titleAlias");
                } else {
                    iconCache.addCustomInfoToDataBase(
                        IconCache.UPDATE,
                        IconCache.TITLE,
                        finalIcon,
                        itemInfo,
                        titleEditor.getText().toString(),
                        "",
                        "");
                }
                markEdited(EditBottomSheet.this);
            }
        });
        Switch widgetSwitch = hideSwitch.findViewById(R.id.switchWidget);
        ComponentName componentName = itemInfo.getTargetComponent();
        // The switch starts checked when the flattened component string is in the hidden-apps set.
        // It is set before the listener is attached, so the initial state is not saved back.
        widgetSwitch.setChecked(CustomAppFilter.getHiddenApps().contains(componentName.flattenToString()));
        // Tapping anywhere on the row toggles the switch, which then runs the listener below.
        hideSwitch.setOnClickListener(v -> widgetSwitch.toggle());
        widgetSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Launcher launcher = Launcher.getLauncher(getContext());
            String flattenComponent = itemInfo.getTargetComponent().flattenToString();
            boolean insert = widgetSwitch.isChecked();
            // If the returned set rejects changes, the add or remove throws and the exception is
            // ignored. The unchanged set is still saved and the launcher model reloaded.
            Set<String> hiddenApps = CustomAppFilter.getHiddenApps();
            try {
                if (insert) {
                    hiddenApps.add(flattenComponent);
                } else {
                    hiddenApps.remove(flattenComponent);
                }
            } catch (UnsupportedOperationException ignored) {
            }
            CustomAppFilter.saveHiddenApps(hiddenApps);
            CustomAppFilter.reloadLauncherModel(launcher);
        });
        // Hiding is offered only for non-shortcut items.
        hideSwitch.setVisibility(isShortcut ? GONE : VISIBLE);
        packageName.setText(itemInfo.getTargetComponent().getPackageName());
    }

    /**
     * Sets the sheet's edited flag so that its next handleClose refreshes icons.
     */
    public static void markEdited(EditBottomSheet sheet) {
        sheet.edited = true;
    }
}

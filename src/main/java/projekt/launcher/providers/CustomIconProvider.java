/*
 * Picks the drawable shown for launcher items by putting custom icon-pack choices on top of the
 * icons that DynamicIconProvider produces. getItemIcon deals with pinned shortcuts first. It tries
 * a per-shortcut pack entry, then the stored bitmap for non-application items, then an application
 * icon that may be reshaped into a folder mask. Every other item goes to getIcon, which checks the
 * IconCache entry for a per-app custom icon and otherwise uses the parent's icon or IconsHandler's
 * component icon. Both paths fetch the shared IconsHandler and IconCache from LauncherAppState on
 * each call rather than holding them.
 */
package projekt.launcher.providers;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.IconCache;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.graphics.DrawableFactory;
import com.android.launcher3.graphics.LauncherIcons;

import projekt.launcher.utils.DynamicIconProvider;
import projekt.launcher.utils.IconsHandler;

public class CustomIconProvider extends DynamicIconProvider {

    /**
     * Set once by the constructor and used for package lookups, LauncherAppState access and
     * resources.
     */
    public Context context;

    public CustomIconProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * lai is resolved at the start from the item's intent and user because two paths need it: the
     * shortcut application branch and the final non-shortcut fallback.
     */
    public Drawable getItemIcon(ItemInfo info, int iconDpi, boolean flattenDrawable) {
        LauncherActivityInfo lai = LauncherAppsCompat.getInstance(context).resolveActivity(info.getIntent(), info.user);

        // Check if it is a pinned shortcut from custom icon pack
        if (info instanceof ShortcutInfo) {
            final IconsHandler iconsHandler = LauncherAppState.getInstance(context, false).mIconsHandler;
            final ShortcutInfo shortcut = ((ShortcutInfo) info);
            String iconName = shortcut.iconName;
            final String packPkgName = shortcut.iconPackPackageName;
            if (iconName != null && packPkgName != null) {
                // The pack name "Default" means iconName holds a package name, so that app's own
                // icon is returned. If the package is not installed, the exception is swallowed
                // and lookup goes on through the icon-pack path below.
                if ("Default".equals(packPkgName)) {
                    PackageManager pm = context.getPackageManager();
                    try {
                        return pm.getApplicationIcon(iconName);
                    } catch (PackageManager.NameNotFoundException nfe) {
                    }
                }

                for (String iconPackDrawable : iconsHandler.getAllDrawables(packPkgName)) {
                    if (iconPackDrawable != null && iconPackDrawable.equals(iconName)) {
                        iconName = iconPackDrawable;
                    }
                }

                // Load the icon pack entry drawable
                Drawable iconEntryDrawable = iconsHandler.loadDrawable(packPkgName, iconName);
                // A null result means the pack could not supply the entry, so the code falls back
                // to the item's own icon.
                if (iconEntryDrawable != null) {
                    return iconEntryDrawable;
                }
            }

            // Taken from a pool; each return below hands it back with recycle().
            LauncherIcons li = LauncherIcons.obtain(context);

            // Non-application items are drawn from the bitmap already stored on the ShortcutInfo,
            // and setIsDisabled makes a disabled item render in its disabled state.
            if (shortcut.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                FastBitmapDrawable iconFb = DrawableFactory.get(context).newIcon(shortcut.iconBitmap);
                iconFb.setIsDisabled(info.isDisabled());
                li.recycle();
                return iconFb;
            } else {
                Drawable iconDrawable = super.getIcon(lai, iconDpi, flattenDrawable);

                // Only when the default pack is the active one is the parent's plain icon wrapped
                // in the folder mask. The container test tells the mask whether the item sits on
                // the desktop, and showMaskIcon is passed through.
                if (iconDrawable != null && shortcut.isMask) {
                    if (iconsHandler.iconPackPackageName.equalsIgnoreCase(iconsHandler.defaultIconPackPackageName)) {
                        Bitmap bmp = li.createIconBitmap(iconDrawable, context);
                        bmp = li.createFolderMaskIcon(bmp, info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP, info.showMaskIcon);
                        li.recycle();
                        return new FastBitmapDrawable(bmp, 0);
                    }
                }

                // Reached when no mask was produced above. The icon is loaded again through this
                // class's own getIcon, so per-app custom icons and icon packs apply.
                iconDrawable = getIcon(lai, iconDpi, flattenDrawable);

                // Masking still applies here when a non-default pack is active, and it uses the
                // pack-aware icon.
                if (shortcut.isMask) {
                    Bitmap bmp = li.createIconBitmap(iconDrawable, context);
                    bmp = li.createFolderMaskIcon(bmp, info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP, info.showMaskIcon);
                    li.recycle();
                    return new FastBitmapDrawable(bmp, 0);
                }

                li.recycle();
                return iconDrawable;
            }
        }
        // Non-shortcut items go straight to the pack-aware icon for their resolved activity.
        return getIcon(lai, iconDpi, flattenDrawable);
    }

    /**
     * A cache entry flagged hasCustomIcon takes priority. Without one, the parent's icon is kept
     * only when it is non-null and the selected pack equals the default pack, compared
     * case-insensitively; otherwise IconsHandler supplies the icon for the component.
     */
    @Override
    public Drawable getIcon(LauncherActivityInfo info, int iconDpi, boolean flattenDrawable) {
        LauncherAppState appState = LauncherAppState.getInstance(context, false);
        IconsHandler iconsHandler = appState.mIconsHandler;
        IconCache iconCache = appState.mIconCache;
        IconCache.CacheEntry cacheEntry = iconCache.getCacheEntry(info);
        if (cacheEntry == null || !cacheEntry.hasCustomIcon) {
            Drawable drawable = super.getIcon(info, iconDpi, flattenDrawable);
            if (drawable == null || !iconsHandler.iconPackPackageName.equalsIgnoreCase(iconsHandler.defaultIconPackPackageName)) {
                return iconsHandler.getIconForComponent(info.getComponentName());
            } else {
                return drawable;
            }
        } else {
            final String packPkgName = cacheEntry.customIconPackPackageName;
            String iconName = cacheEntry.customIconName;

            // As in getItemIcon, "Default" means iconName is a package name, and a missing package
            // falls through to the pack lookup.
            if ("Default".equals(packPkgName)) {
                PackageManager pm = context.getPackageManager();
                try {
                    return pm.getApplicationIcon(iconName);
                } catch (PackageManager.NameNotFoundException nfe) {
                }
            }

            if (iconName != null && packPkgName != null) {

                for (String iconPackDrawable : iconsHandler.getAllDrawables(packPkgName)) {
                    if (iconPackDrawable != null && iconPackDrawable.equals(iconName)) {
                        iconName = iconPackDrawable;
                    }
                }

                // Load the icon pack entry drawable
                Drawable iconEntryDrawable = iconsHandler.loadDrawable(packPkgName, iconName);
                if (iconEntryDrawable != null) {
                    return iconEntryDrawable;
                }
            }

            // Last resort: the cache entry's bitmap for this user is wrapped as a BitmapDrawable
            // with the launcher's resources.
            return new BitmapDrawable(this.context.getResources(), iconCache.getNonNullIcon(cacheEntry, info.getUser()));
        }
    }
}

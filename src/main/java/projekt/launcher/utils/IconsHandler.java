/*
 * Chooses and draws the icon the launcher shows for each component, taking it from the selected
 * icon pack and clipping it to the chosen shape. Packs are found by querying activities for the
 * theme actions, then parsed lazily by loadIconPack into IconPack records cached in iconPacks.
 * getIconForComponent tries the pack's own drawable, then generateIcon's composite, then the app's
 * icon, and applyIconShape shapes whichever wins. The choice is kept in the pref_icon_pack
 * preference and in two mirrored fields; switchIconPack and refreshIcons drop the cache and reload
 * the model. createIconPackPopup reuses the same lookups to preview each pack in the edit sheet.
 */
package projekt.launcher.utils;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.ChooseIconActivity;
import projekt.launcher.views.EditBottomSheet;

/**
 * The icon-pack engine the launcher holds in LauncherAppState.mIconsHandler. Icon packs are other
 * installed apps: they answer one of the launcher theme intents in ICON_PACK_ACTIONS and carry an
 * appfilter.xml (as res/xml/appfilter or assets/appfilter.xml) that maps components to their
 * drawables, plus optional iconback/iconmask/iconupon/scale entries for the apps they lack, whose
 * icons also go through the pack's shader rules (res/xml/shader). The
 * chosen pack is stored under pref_icon_pack, where "" is the default (the apps' own icons). The
 * icon shape set on the iconography screen is drawn by applyIconShape.
 */
public class IconsHandler {

    public static final String TAG = "IconsHandler";

    /** The theme intents icon packs answer: ADW, Nova, Apex and Go launcher themes. */
    public static final String[] ICON_PACK_ACTIONS = {
            "org.adw.launcher.THEMES",
            "com.novalauncher.THEME",
            "com.anddoes.launcher.THEME",
            "com.gau.go.launcherex.theme"
    };

    /** Size of the bitmaps drawn for drawables that have no size of their own. */
    public static final int DEFAULT_ICON_SIZE = 192;

    public final Context context;
    public final PackageManager packageManager;

    /**
     * The active pack, "" for the default. The edit sheet reads it as currentIconPack, the icon
     * provider as iconPackPackageName; both are kept the same.
     */
    public String currentIconPack;
    public String iconPackPackageName;

    /** The default pack's name: comparing the current pack with it tells whether a pack is on. */
    public final String defaultIconPack = "";
    public final String defaultIconPackPackageName = "";

    /** Parsed packs by package name, read once each until the icons are refreshed. */
    public final Map<String, IconPack> iconPacks = new HashMap<>();

    /** What an icon pack's appfilter.xml says. */
    public static class IconPack {
        public final String packageName;
        public final Resources resources;
        /** Drawable name for each component the pack draws. */
        public final Map<ComponentName, String> components = new HashMap<>();
        /** Backgrounds, mask, overlay and icon scale for the apps the pack does not draw. */
        public final List<String> iconBacks = new ArrayList<>();
        /**
         * This holds the img1 attribute of the iconmask tag. When it is null, loadDrawable returns
         * null and generateIcon draws no mask.
         */
        public String iconMask;
        public String iconUpon;
        /**
         * This is the fraction of the square the app icon keeps in a generated icon: 1 fills it,
         * and 0.8 leaves a 10% border on each side.
         */
        public float scale = 1f;
        /** The pack's shader rules for the icons it themes (res/xml/shader), or null. */
        public IconShader.CompiledIconShader shader;
        /** Every drawable name the pack offers; read on first use. */
        public List<String> allDrawables;

        public IconPack(String packageName, Resources resources) {
            this.packageName = packageName;
            this.resources = resources;
        }
    }

    /**
     * Checking the stored pack calls loadIconPack, so a pack that is still installed is already
     * parsed and cached in iconPacks before any icon is asked for.
     */
    public IconsHandler(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        String pack = App.getPrefs().getString("pref_icon_pack", "");
        // A pack that was uninstalled since it was chosen falls back to the default.
        if (!pack.isEmpty() && loadIconPack(pack) == null) pack = "";
        currentIconPack = pack;
        iconPackPackageName = pack;
    }

    /**
     * Makes the launcher load its icons again, after a pack, an icon shape or a per-app icon
     * changed: the parsed packs are dropped and the apps are reloaded and shown again. The icon
     * cache stays: its clear() would also drop the user's per-app icons and titles.
     */
    public static void refreshIcons() {
        LauncherAppState appState = LauncherAppState.INSTANCE;
        // Without a LauncherAppState there are no loaded icons to redo, so the call does nothing.
        if (appState == null) return;
        // Clearing the cache before the reload makes each pack's appfilter be read again, so the
        // reloaded icons come from freshly parsed packs.
        appState.mIconsHandler.iconPacks.clear();
        CustomAppFilter.reloadLauncherModel(appState.mContext);
    }

    /**
     * Draws the drawable into a bitmap of its own size; a BitmapDrawable gives its bitmap. Returns
     * null when there is nothing to draw: no drawable, or one without any size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        // This returns the drawable's own bitmap at its own size, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables such as ColorDrawable report -1 as intrinsic size, so their current bounds are
        // used instead. With empty bounds there is nothing to size a bitmap by.
        if (width <= 0 || height <= 0) {
            Rect bounds = drawable.getBounds();
            if (bounds.isEmpty()) return null;
            width = bounds.width();
            height = bounds.height();
        }
        return draw(drawable, width, height);
    }

    /** Like drawableToBitmap, but a drawable without a size is drawn at DEFAULT_ICON_SIZE. */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        // Only a non-null drawable that drawableToBitmap could not size reaches this step; a null
        // drawable still gives null.
        if (bitmap == null && drawable != null) {
            bitmap = draw(drawable, DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE);
        }
        return bitmap;
    }

    /**
     * Renders into a new ARGB_8888 bitmap of width by height. The drawable's bounds are saved and
     * restored around the draw, so the caller's drawable keeps the bounds it had.
     */
    public static Bitmap draw(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    public String getCurrentIconPack() {
        return currentIconPack;
    }

    /**
     * Makes packageName ("" or null for the default) the active pack, stores it and reloads the
     * launcher's icons. Without force, choosing the active pack again does nothing.
     */
    public void switchIconPack(String packageName, boolean force) {
        // Turning null into "" means the equality check and the stored preference never hold null.
        if (packageName == null) packageName = "";
        // With force set, the active pack still passes this check, so the preference is rewritten
        // and the icons reloaded anyway.
        if (!force && packageName.equals(currentIconPack)) return;
        currentIconPack = packageName;
        iconPackPackageName = packageName;
        // apply() writes in the background, but both fields already hold the new name, so
        // refreshIcons does not wait on the write.
        App.getPrefs().edit().putString("pref_icon_pack", packageName).apply();
        refreshIcons();
    }

    /** The installed icon packs: first their package names, second their labels, in step. */
    public Pair<List<String>, List<String>> getAllIconPacks() {
        List<String> packages = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (String action : ICON_PACK_ACTIONS) {
            // A package that answers several actions is added once, at the position of the first
            // action that found it. Its label is loaded only then, which keeps the two lists the
            // same length and in step.
            for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(action), 0)) {
                String packageName = info.activityInfo.packageName;
                if (!packages.contains(packageName)) {
                    packages.add(packageName);
                    labels.add(info.loadLabel(packageManager).toString());
                }
            }
        }
        return Pair.create(packages, labels);
    }

    /** Reads a pack's appfilter once. Returns null when the package is not installed. */
    public IconPack loadIconPack(String packageName) {
        // Only refreshIcons clears this cache, so a pack parsed once, even partly after an error,
        // is reused until then.
        IconPack pack = iconPacks.get(packageName);
        if (pack != null) return pack;
        try {
            pack = new IconPack(packageName,
                    packageManager.getResourcesForApplication(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is not cached, so every later call for it asks the package manager
            // again.
            return null;
        }
        try {
            XmlPullParser parser = openXml(pack, "appfilter");
            // A pack without an appfilter gives a null parser; starting at END_DOCUMENT skips the
            // loop and leaves an empty pack, which is still cached below.
            for (int type = parser == null ? XmlPullParser.END_DOCUMENT : parser.getEventType();
                 type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only start tags carry data, and tags the switch does not list are passed over.
                if (type != XmlPullParser.START_TAG) continue;
                switch (parser.getName()) {
                    case "item":
                        // component="ComponentInfo{package/class}"
                        String component = parser.getAttributeValue(null, "component");
                        String drawable = parser.getAttributeValue(null, "drawable");
                        if (component != null && drawable != null
                                && component.startsWith("ComponentInfo{")
                                && component.endsWith("}")) {
                            // Dropping the 14-character "ComponentInfo{" prefix and the closing
                            // brace turns "ComponentInfo{com.a/com.a.Main}" into
                            // "com.a/com.a.Main". unflattenFromString splits that at the slash; a
                            // value without a slash gives null and the item is skipped.
                            ComponentName name = ComponentName.unflattenFromString(
                                    component.substring(14, component.length() - 1));
                            // A component listed twice keeps the drawable from its last item.
                            if (name != null) pack.components.put(name, drawable);
                        }
                        break;
                    case "iconback":
                        // Every attribute of an iconback tag is taken as a drawable name, in
                        // document order, whatever the attribute is called.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            pack.iconBacks.add(parser.getAttributeValue(i));
                        }
                        break;
                    case "iconmask":
                        pack.iconMask = parser.getAttributeValue(null, "img1");
                        break;
                    case "iconupon":
                        pack.iconUpon = parser.getAttributeValue(null, "img1");
                        break;
                    case "scale":
                        // A missing factor makes parseFloat throw. The catch below then ends
                        // parsing for the rest of the file, but everything read before it stays in
                        // the pack.
                        pack.scale = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                        break;
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.w(TAG, "Cannot read the appfilter of " + packageName, e);
        }
        // Shader rules are looked up only in res/xml, never in assets, and they are read even when
        // the appfilter failed.
        int shaderId = pack.resources.getIdentifier("shader", "xml", packageName);
        if (shaderId != 0) pack.shader = IconShader.parseShaders(pack.resources.getXml(shaderId));
        iconPacks.put(packageName, pack);
        return pack;
    }

    /** A pack's xml by name, from its res/xml or else from its assets; null when it has none. */
    public static XmlPullParser openXml(IconPack pack, String name) throws XmlPullParserException {
        // getIdentifier gives 0 for an unknown name, so a resource of the same name always takes
        // precedence over the asset.
        int id = pack.resources.getIdentifier(name, "xml", pack.packageName);
        if (id != 0) return pack.resources.getXml(id);
        try {
            InputStream in = pack.resources.getAssets().open(name + ".xml");
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            return parser;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Every drawable name a pack offers: its drawable.xml list, then the appfilter's drawables.
     * Empty for a package that is not installed (such as "Default").
     */
    public List<String> getAllDrawables(String packageName) {
        IconPack pack = loadIconPack(packageName);
        if (pack == null) return new ArrayList<>();
        // The list is built once per cached pack, and refreshIcons discards it along with the
        // pack.
        if (pack.allDrawables == null) {
            // LinkedHashSet keeps first-seen order and drops duplicates, so a name that is in both
            // drawable.xml and the appfilter appears once, at its drawable.xml position.
            Set<String> names = new LinkedHashSet<>();
            try {
                XmlPullParser parser = openXml(pack, "drawable");
                for (int type = parser == null ? XmlPullParser.END_DOCUMENT : parser.getEventType();
                     type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        String drawable = parser.getAttributeValue(null, "drawable");
                        if (drawable != null) names.add(drawable);
                    }
                }
            } catch (XmlPullParserException | IOException e) {
                Log.w(TAG, "Cannot read the drawable list of " + packageName, e);
            }
            // Appfilter names are added even when drawable.xml is missing or failed to parse.
            names.addAll(pack.components.values());
            pack.allDrawables = new ArrayList<>(names);
        }
        // This returns the cached list itself, so a caller that changes it also changes what later
        // calls receive.
        return pack.allDrawables;
    }

    /** One drawable of a pack by name, or null when the pack or the drawable is missing. */
    public Drawable loadDrawable(String packageName, String drawableName) {
        IconPack pack = loadIconPack(packageName);
        if (pack == null || drawableName == null) return null;
        // An unknown name gives id 0 and therefore null, rather than a resources exception. The
        // drawable is loaded without a theme.
        int id = pack.resources.getIdentifier(drawableName, "drawable", packageName);
        return id == 0 ? null : pack.resources.getDrawable(id, null);
    }

    /** The app's own icon for the component, or the system's default icon. */
    public Drawable getDefaultAppIcon(ComponentName componentName) {
        try {
            return packageManager.getActivityIcon(componentName);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }

    /**
     * The icon of the active pack for the component: the pack's own drawable, else the app icon
     * on the pack's background, mask and overlay, else the app icon; with the icon shape applied.
     */
    public Drawable getIconForComponent(ComponentName componentName) {
        Drawable icon = null;
        // equalsIgnoreCase against "" holds only for the empty string. Any other name, even one no
        // longer installed, goes to loadIconPack, which then answers null.
        IconPack pack = currentIconPack.equalsIgnoreCase(defaultIconPack) ? null
                : loadIconPack(currentIconPack);
        if (pack != null) {
            // components.get gives null for a component the pack does not list, and loadDrawable
            // turns a null name into null, which leads on to generateIcon.
            icon = loadDrawable(pack.packageName, pack.components.get(componentName));
            if (icon == null) icon = generateIcon(pack, componentName);
        }
        // This is reached for the default pack, for a pack that is not installed, and when
        // generateIcon has nothing to draw.
        if (icon == null) icon = getDefaultAppIcon(componentName);
        // The shape is applied on every path, including the app's own icon.
        return applyIconShape(icon);
    }

    /** The icon the launcher shows for a component; used by the iconography previews. */
    public Drawable getIcon(ComponentName componentName) {
        return getIconForComponent(componentName);
    }

    /**
     * Draws the app icon the way the pack themes apps it has no drawable for: one of its
     * backgrounds (picked by the component), the icon scaled by its factor and cut by its mask,
     * then its overlay, then its shader rules. Null when the pack has none of these.
     */
    public Drawable generateIcon(IconPack pack, ComponentName componentName) {
        // A pack that only sets a scale does not count here, so apps it does not list keep their
        // own icons.
        if (pack.iconBacks.isEmpty() && pack.iconMask == null && pack.iconUpon == null) return null;
        Bitmap appIcon = toBitmap(getDefaultAppIcon(componentName));
        // The result is a square as wide as the app icon's bitmap, so a non-square icon is
        // stretched into that square when drawn.
        int size = appIcon.getWidth();
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect(0, 0, size, size);

        if (!pack.iconBacks.isEmpty()) {
            String back = pack.iconBacks.get(
                    Math.abs(componentName.hashCode()) % pack.iconBacks.size());
            drawOver(canvas, loadDrawable(pack.packageName, back), bounds, paint);
        }

        // The app icon and its mask go on their own layer, so DST_OUT erases only the icon and
        // leaves the background already on canvas untouched.
        Bitmap layer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        // With size 192 and scale 0.8, inset = round(192 * 0.2 / 2) = 19, so the icon fills
        // 19..173. A scale above 1 gives a negative inset, and the icon then spills past the edges
        // and is cut off by the bitmap.
        int inset = Math.round(size * (1f - pack.scale) / 2f);
        layerCanvas.drawBitmap(appIcon, null,
                new Rect(inset, inset, size - inset, size - inset), paint);
        Bitmap mask = drawableToBitmap(loadDrawable(pack.packageName, pack.iconMask));
        if (mask != null) {
            Paint maskPaint = new Paint(paint);
            // DST_OUT keeps the layer only where the mask is transparent, so every opaque mask
            // pixel erases the icon beneath it.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            layerCanvas.drawBitmap(mask, null, bounds, maskPaint);
        }
        canvas.drawBitmap(layer, 0, 0, paint);

        // The overlay goes on last, above the background and the masked icon; with no iconUpon,
        // loadDrawable gives null and drawOver draws nothing.
        drawOver(canvas, loadDrawable(pack.packageName, pack.iconUpon), bounds, paint);
        // The shader rules receive the finished composite together with the original app icon
        // bitmap, and they run after the overlay.
        if (pack.shader != null) IconShader.processIcon(result, appIcon, pack.shader);
        return new BitmapDrawable(context.getResources(), result);
    }

    /**
     * Scales the drawable into bounds. A null drawable, or one with neither an intrinsic size nor
     * bounds, draws nothing.
     */
    public static void drawOver(Canvas canvas, Drawable drawable, Rect bounds, Paint paint) {
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap != null) canvas.drawBitmap(bitmap, null, bounds, paint);
    }

    /**
     * Cuts the icon to the shape chosen on the iconography screen (pref_icon_shape; "none" leaves
     * it as it is). With pref_draw_icon_shape on, the shape is filled with the colour of
     * pref_draw_icon_shape_color_mode and the icon drawn inside at pref_icon_shape_icon_size
     * percent.
     */
    public Drawable applyIconShape(Drawable icon) {
        String shape = App.getPrefs().getString("pref_icon_shape", "none");
        // The preference is read on every call, so a new shape applies to every icon loaded after
        // the change.
        if (icon == null || "none".equals(shape)) return icon;
        // The square's side is the larger intrinsic dimension, and a drawable reporting no size
        // uses DEFAULT_ICON_SIZE.
        int size = Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        if (size <= 0) size = DEFAULT_ICON_SIZE;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Everything drawn after this, the fill and the icon alike, is clipped to the shape.
        canvas.clipPath(getShapePath(shape, size));
        int inset = 0;
        if (App.getPrefs().getBoolean("pref_draw_icon_shape", false)) {
            canvas.drawColor(getShapeColor(icon));
            // With the default of 80 percent and size 192, inset = round(192 * 0.2 / 2) = 19.
            // Without the fill the inset stays 0 and the icon covers the whole shape.
            inset = Math.round(size
                    * (1f - App.getPrefs().getInt("pref_icon_shape_icon_size", 80) / 100f) / 2f);
        }
        // Adaptive icons are drawn layer by layer so they fill this shape; every other drawable is
        // drawn directly into the inset square and then gets its bounds back.
        if (Utilities.ATLEAST_OREO && icon instanceof AdaptiveIconDrawable) {
            drawAdaptiveLayers(canvas, (AdaptiveIconDrawable) icon, inset, size - inset);
        } else {
            Rect oldBounds = icon.copyBounds();
            icon.setBounds(inset, inset, size - inset, size - inset);
            icon.draw(canvas);
            icon.setBounds(oldBounds);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Adaptive icon layers reach a quarter of the icon past each edge; drawn that way they fill
     * the shape instead of the system's own mask.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void drawAdaptiveLayers(Canvas canvas, AdaptiveIconDrawable icon,
                                          int start, int end) {
        // From 0 to 192 the bleed is 48, so each layer spans -48..240: 288 wide, with the visible
        // square as its middle two thirds.
        int bleed = (end - start) / 4;
        // The background is drawn before the foreground, and a missing layer is skipped.
        for (Drawable layer : new Drawable[]{icon.getBackground(), icon.getForeground()}) {
            if (layer == null) continue;
            layer.setBounds(start - bleed, start - bleed, end + bleed, end + bleed);
            layer.draw(canvas);
        }
    }

    /** The shape of pref_icon_shape in a square of the given size. */
    public static Path getShapePath(String shape, int size) {
        Path path = new Path();
        float half = size / 2f;
        switch (shape) {
            case "circle":
                // A radius of half the side makes the circle touch all four edges of the square.
                path.addCircle(half, half, half, Path.Direction.CW);
                break;
            case "squircle":
                // Four cubic curves run clockwise from the middle of each side to the next, each
                // with both control points on the corner between them.
                path.moveTo(0, half);
                path.cubicTo(0, 0, 0, 0, half, 0);
                path.cubicTo(size, 0, size, 0, size, half);
                path.cubicTo(size, size, size, size, half, size);
                path.cubicTo(0, size, 0, size, 0, half);
                path.close();
                break;
            case "rounded_square":
                // The corner radius is 20% of the side, for example 38.4 px at 192.
                path.addRoundRect(new RectF(0, 0, size, size), size * 0.2f, size * 0.2f,
                        Path.Direction.CW);
                break;
            case "teardrop":
                // Round corners except the bottom right one.
                float[] radii = {half, half, half, half, size * 0.1f, size * 0.1f, half, half};
                path.addRoundRect(new RectF(0, 0, size, size), radii, Path.Direction.CW);
                break;
            default:
                // Any name this switch does not list clips to the full square; "none" never gets
                // here because applyIconShape returns before calling this.
                path.addRect(0, 0, size, size, Path.Direction.CW);
                break;
        }
        return path;
    }

    /** The fill of the shape: the icon's own dominant colour, white, or the colour picked. */
    public static int getShapeColor(Drawable icon) {
        // Any mode other than white or custom, including the default "icon", takes its colour from
        // the palette.
        switch (App.getPrefs().getString("pref_draw_icon_shape_color_mode", "icon")) {
            case "white":
                return Color.WHITE;
            case "custom":
                // When no colour has been picked, white is used.
                return App.getPrefs().getInt("pref_draw_icon_shape_color_mode_color", Color.WHITE);
            default:
                // Palette samples a bitmap of the icon and falls back to white when it finds no
                // dominant swatch.
                return Palette.from(toBitmap(icon)).generate().getDominantColor(Color.WHITE);
        }
    }

    /**
     * The popup of the edit sheet's icon: "Default" (the apps' own icons) and each installed pack,
     * each row with the icon it would give this component. Choosing one opens the icon chooser on
     * it, which stores the picked icon for the item and marks the sheet edited, so the icons are
     * refreshed when it closes. Null when no icon pack is installed.
     */
    public ListPopupWindow createIconPackPopup(EditBottomSheet sheet, ImageView anchor,
                                               ItemInfo item, ComponentName componentName,
                                               boolean isShortcut) {
        // Building the rows parses every installed pack through loadIconPack and leaves all of
        // them cached.
        Pair<List<String>, List<String>> installed = getAllIconPacks();
        if (installed.first.isEmpty()) return null;
        final List<String> packs = new ArrayList<>();
        final List<Drawable> icons = new ArrayList<>();
        final List<CharSequence> labels = new ArrayList<>();
        // The first row stands for the default, and its null entry is what the chooser receives as
        // EXTRA_ICON_PACK.
        packs.add(null);
        icons.add(getDefaultAppIcon(componentName));
        labels.add(context.getString(R.string.icon_pack_default));
        for (int i = 0; i < installed.first.size(); i++) {
            String packageName = installed.first.get(i);
            IconPack pack = loadIconPack(packageName);
            // This previews the same order as getIconForComponent (the pack's drawable, then
            // generateIcon), but without applyIconShape.
            Drawable icon = pack == null ? null
                    : loadDrawable(packageName, pack.components.get(componentName));
            if (icon == null && pack != null) icon = generateIcon(pack, componentName);
            packs.add(packageName);
            // A pack that cannot draw this component still gets a row, and that row shows the
            // app's own icon.
            icons.add(icon != null ? icon : getDefaultAppIcon(componentName));
            labels.add(installed.second.get(i));
        }

        final ListPopupWindow popup = new ListPopupWindow(sheet.getContext());
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setWidth(sheet.getResources().getDimensionPixelSize(R.dimen.icon_pack_popup_width));
        popup.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return packs.size();
            }

            @Override
            public Object getItem(int position) {
                return packs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and the icon and title are set on every call so a
                // reused row never keeps stale content.
                View view = convertView != null ? convertView : LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.icon_pack_item, parent, false);
                ((ImageView) view.findViewById(R.id.app_icon))
                        .setImageDrawable(icons.get(position));
                ((TextView) view.findViewById(R.id.app_title)).setText(labels.get(position));
                // The indicator is always hidden, so no row marks the active pack.
                view.findViewById(R.id.selected_indicator).setVisibility(View.INVISIBLE);
                return view;
            }
        });
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The chooser receives the sheet, anchor, item and shortcut flag through static
            // fields, so they must be set before startActivity; a later click overwrites them.
            ChooseIconActivity.sheet = sheet;
            ChooseIconActivity.anchor = anchor;
            ChooseIconActivity.item = item;
            ChooseIconActivity.isShortcut = isShortcut;
            sheet.getContext().startActivity(new Intent(sheet.getContext(), ChooseIconActivity.class)
                    .putExtra(ChooseIconActivity.EXTRA_ICON_PACK, packs.get(position)));
            // The popup closes right after the chooser is started.
            popup.dismiss();
        });
        return popup;
    }
}

/*
 * Draws the launcher's all-apps scrim with extra layers read from shared preferences: a custom
 * drawer colour, a soft shadow along the dock edge, an optional solid dock background, a blurred
 * strip of the wallpaper behind the dock and an upward glow. The constructor reads the preferences
 * and prebuilds the alpha strip for the glow. The shadow, dock background and blur bitmaps are
 * built once, after the first global layout following attach. updateColors turns the drawer
 * progress into shelf and remaining-screen colours and refreshes the glow shader once the view has
 * been measured. drawScrim paints shelf, drag handle, shadow, dock background, blur and glow in
 * that order, and the setters change paint alpha or offsets and then invalidate.
 */
package projekt.launcher.views;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.graphics.ColorScrim;
import com.android.launcher3.graphics.NinePatchDrawHelper;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.utils.IconsHandler;
import projekt.launcher.utils.MathUtils;
import projekt.launcher.utils.WallpaperUtils;

public class CustomScrimView extends ShelfScrimView {
    /**
     * Reused on every draw to scale and shift the dock blur bitmap; it is reset before each use.
     */
    public final Matrix blurMatrix = new Matrix();
    /**
     * Stretches shadowBitmap along the dock edge; its paint alpha is driven by setBackgroundAlpha
     * together with dockPaint.
     */
    public final NinePatchDrawHelper ninePatchHelper = new NinePatchDrawHelper();
    public final Rect blurBounds = new Rect();
    public final Rect insetsRect = new Rect();
    public final Rect paddingRect = new Rect();
    /**
     * The top rect receives the stretched gradient strip, and the bottom rect is filled solid from
     * where the strip ends down to the view bottom.
     */
    public final RectF glowTopRect = new RectF();
    public final RectF glowBottomRect = new RectF();
    public final TimeInterpolator glowInterpolator = new AccelerateInterpolator();
    /**
     * ALPHA_8 strip gradientWidth wide and glowSize tall; it carries only coverage, so the colour
     * comes from glowPaint's radial shader.
     */
    public final Bitmap glowBitmap;
    public final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint dockPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint glowPaint = new Paint();

    /**
     * Pixel sizes of 500dp and 2dp for the current display density.
     */
    public final int glowSize, gradientWidth;
    /**
     * Percentage from pref_glow_overflow divided by 100 when the glow is enabled, otherwise 1; it
     * scales how far the glow climbs.
     */
    public final float glowOverflow;
    /**
     * Floor for the glow alpha: 0 in the vertical bar layout and 100 otherwise.
     */
    public final float glowOffset;
    public final int scrimMargin;
    public final float scrimBlur;
    public final float shelfRadius;
    public final boolean dockShadowEnabled;
    public boolean glowEnabled;

    /**
     * Built after the first layout; a null dock background or blur bitmap makes drawScrim skip
     * that layer.
     */
    public Bitmap dockBackgroundBitmap, shadowBitmap, dockBlurBitmap;
    public Hotseat hotseat;
    /**
     * bottomInset is the height of the dock strip in the horizontal layout and 0 in the vertical
     * bar layout; negativeProgress is mProgress clamped to at most 0.
     */
    public float wallpaperOffset, bottomInset, negativeProgress;
    public float glowProgress;
    public int bottomGlowColor, bottomGlowAlphaColor;
    public int topGlowColor, topGlowAlphaColor;
    public int scrimAlpha;
    public int measuredWidth;
    public int measuredHeight;
    public boolean isPreMarshmallow;

    public CustomScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        glowSize = Utilities.pxFromDp(500, metrics);
        gradientWidth = Utilities.pxFromDp(2, metrics);

        SharedPreferences prefs = App.getPrefs();
        // Read before updateEndScrim runs, because that method branches on it.
        glowEnabled = prefs.getBoolean("pref_enable_custom_gradient_glow", false);
        bottomGlowColor = prefs.getInt("pref_enable_custom_gradient_bottom_glow_color", Color.WHITE);
        topGlowColor = prefs.getInt("pref_enable_custom_gradient_top_glow_color", Color.WHITE);
        dockShadowEnabled = prefs.getBoolean("pages_enable_dock_shadow", false);

        shelfRadius = getResources().getDimension(R.dimen.shelf_surface_radius);
        scrimBlur = getResources().getDimension(R.dimen.all_apps_scrim_blur);
        scrimMargin = getResources().getDimensionPixelSize(R.dimen.all_apps_scrim_margin);

        updateEndScrim();
        // With the glow on, updateEndScrim may have set mEndScrim's alpha to 0, so the end alpha
        // comes from the scrim resource instead of from the colour.
        mEndAlpha = glowEnabled ? ColorScrim.getScrimAlpha(getResources()) : Color.alpha(mEndScrim);
        scrimAlpha = ColorScrim.getScrimAlpha(getResources());
        isPreMarshmallow = !Utilities.ATLEAST_MARSHMALLOW;

        // measuredWidth and measuredHeight are still 0 here, so updateColors skips the glow
        // shader; it is built later in onMeasure.
        updateColors();

        Bitmap glow = Bitmap.createBitmap(gradientWidth, glowSize, Bitmap.Config.ALPHA_8);

        Canvas c = new Canvas(glow);
        Paint paint = new Paint(Paint.DITHER_FLAG);
        // The alpha ramps from 0 at the top to 242 at 80% of the height and to 255 at the bottom.
        paint.setShader(new LinearGradient(0, 0, 0, glowSize, new int[]{0x00FFFFFF, ColorUtils.setAlphaComponent(Color.WHITE, 242), Color.WHITE}, new float[]{0f, 0.80f, 1f}, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, gradientWidth, glowSize, paint);
        glowBitmap = glow;

        glowOffset = mLauncher.getDeviceProfile().isVerticalBarLayout() ? 0f : 100f;
        glowOverflow = prefs.getBoolean("pref_enable_custom_gradient_glow", false) ?
                ((float) prefs.getInt("pref_glow_overflow", 0)) / 100 : 1f;
    }

    @Override
    public void updateEndScrim() {
        int color;

        SharedPreferences prefs = App.getPrefs();
        // The opacity preference is a 0 to 100 percentage scaled to 0 to 255, e.g. 50 gives (int)
        // 127.5 = 127; 0 falls back to the resource alpha.
        if (prefs.getBoolean("pref_enable_custom_drawer_background", false)) {
            int alpha = prefs.getInt("pref_drawer_opacity_level", 0);
            alpha = (alpha == 0) ? getResources().getInteger(R.integer.extracted_color_gradient_alpha)
                    : (int) (alpha * 2.55);
            color = prefs.getInt("pref_custom_drawer_background_color", Color.WHITE);
            color = ColorUtils.setAlphaComponent(color, alpha);
        } else if (glowEnabled) {
            // The glow keeps the existing end colour but makes it fully transparent; with neither
            // preference set, mEndScrim stays unchanged.
            color = ColorUtils.setAlphaComponent(mEndScrim, 0);
        } else {
            return;
        }
        mEndScrim = color;
    }

    @Override
    public int getEndScrimWithAlpha(int alpha) {
        return ColorUtils.setAlphaComponent(mEndScrim, alpha);
    }

    /**
     * Bakes the top edge and rounded corners of a shadowed rectangle. For radius 16 and blur 8:
     * size 24, a 68x34 bitmap, and a rect of (8,8,60,60), so only its upper half falls inside the
     * bitmap.
     */
    public static Bitmap createShadowBitmap(CustomScrimView view) {
        float size = view.shelfRadius + view.scrimBlur;

        RectF rect = new RectF();
        // Flat-colour mode draws square corners.
        float radius = view.mDrawingFlatColor ? 0f : view.shelfRadius;
        float blur = view.scrimBlur;

        int width = Math.round(size) * 2 + 20;
        Bitmap shadow = Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888);
        rect.set(view.scrimBlur, view.scrimBlur, size * 2 + 20 - view.scrimBlur, size * 2 + 20 - view.scrimBlur);

        Canvas c = new Canvas(shadow);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setColor(Color.TRANSPARENT);
        // Two passes with black at alpha 61 and then 30 stack into a darker shadow.
        p.setShadowLayer(blur, 0f, 0f, ColorUtils.setAlphaComponent(Color.BLACK, 61));
        c.drawRoundRect(rect, radius, radius, p);
        p.setShadowLayer(blur, 0f, 0f, ColorUtils.setAlphaComponent(Color.BLACK, 30));
        c.drawRoundRect(rect, radius, radius, p);

        // Color.TRANSPARENT has alpha 0, so this block runs every time: CLEAR mode erases the rect
        // interior and leaves only the shadow outside it.
        if (Color.alpha(Color.TRANSPARENT) < 255) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            p.clearShadowLayer();
            p.setColor(Color.BLACK);
            c.drawRoundRect(rect, radius, radius, p);
            p.setXfermode(null);
            p.setColor(Color.TRANSPARENT);
            c.drawRoundRect(rect, radius, radius, p);
        }

        return shadow;
    }

    /**
     * Returns null unless the dock colour preference is on and a dock is present. hotseat must
     * already be set, which onAttachedToWindow does before the layout callback calls this.
     */
    public final Bitmap createDockBackground() {
        SharedPreferences prefs = App.getPrefs();
        boolean customColor = prefs.getBoolean("pref_dock_background_color_toggle", false);
        if (customColor && mHasDock) {
            DeviceProfile profile = mLauncher.getDeviceProfile();

            boolean isVertical = profile.isVerticalBarLayout();
            float radius = getResources().getDimension(R.dimen.shelf_surface_radius);
            // The thickness of the dock strip across the hotseat, plus the bottom inset and the
            // scrim margin.
            int size = (isVertical ? hotseat.getWidth() : hotseat.getHeight())
                    + profile.mInsets.bottom + scrimMargin;

            int color = prefs.getInt("pref_dock_background_color", Color.WHITE);

            // DST_OVER makes the dock bitmap go beneath whatever is already on the canvas, such as
            // the shelf and the shadow.
            dockPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            Bitmap bitmap = Bitmap.createBitmap(
                    isVertical ? size : getWidth(),
                    isVertical ? getHeight() : size,
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);

            // In flat-colour mode the plain rectangle is returned; otherwise the corners are
            // rounded to the shelf radius.
            if (mDrawingFlatColor) {
                return bitmap;
            } else {
                RoundedBitmapDrawable roundedBackground = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                // Round the corners of the dock background to the shelf radius
                roundedBackground.setCornerRadius(radius);
                return IconsHandler.drawableToBitmap(roundedBackground);
            }
        }
        return null;
    }

    /**
     * Used for getting a blurred Dock background
     */
    public void updateDockBlur() {
        int dockOffset;
        if (Utilities.shouldUseDockBlur(mLauncher) && WallpaperUtils.hasStoragePermission() && mHasDock) {
            Bitmap wallpaper = WallpaperUtils.getWallpaperBitmap(mLauncher);
            if (wallpaper != null) {
                // The copy is mutable, so the blur can work in place.
                wallpaper = wallpaper.copy(Bitmap.Config.ARGB_8888, true);
                int strength = App.getPrefs().getInt("pages_dock_blur_strength", 50);
                Blur.blur(mLauncher, wallpaper, strength);
                DeviceProfile profile = mLauncher.getDeviceProfile();
                // Height of the bottom wallpaper strip that lies behind the dock: hotseat bar,
                // bottom inset and margin.
                dockOffset = profile.hotseatBarSizePx + profile.mInsets.bottom + scrimMargin;
                int width = wallpaper.getWidth();
                int height = wallpaper.getHeight();
                // With the dock shadow on, the blur is placed beneath the already drawn shadow.
                if (dockShadowEnabled) blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                dockBlurBitmap = Bitmap.createBitmap(wallpaper, 0, height - dockOffset, width, dockOffset);
                blurBounds.set(0, 0, dockBlurBitmap.getWidth(), dockBlurBitmap.getHeight());
            }
        } else {
            // Only this branch clears the bitmap; a null wallpaper leaves the previous blur in
            // place.
            dockBlurBitmap = null;
        }
        invalidate();
    }

    @Override
    public void drawScrim(Canvas canvas) {
        float shelfExtra = 0;
        if (mDrawingFlatColor) {
            if (mCurrentFlatColor != 0) {
                canvas.drawColor(mCurrentFlatColor);
            }
        } else if (mShelfColor != 0) {
            // Fully open: the shelf fills the view, and shelfExtra equal to the view height moves
            // the drag handle above the top.
            if (mScrimMoveFactor <= 0) {
                canvas.drawColor(mShelfColor);
                shelfExtra = getHeight();
            } else {
                float shelfTop = getHeight() - mMinSize;
                // E.g. height 2000, mMinSize 300, move factor 0.5 and handle 50 give shelfTop 1700
                // and yEnd 800.
                float yEnd = mScrimMoveFactor * shelfTop - mDragHandleSize;

                if (mRemainingScreenColor != 0) {
                    if (!mRemainingScreenPathValid) {
                        mTempPath.reset();
                        // Built for the shelf at rest: the full view minus a rounded rect that
                        // starts at shelfTop and runs past the bottom so its lower corners are
                        // hidden.
                        mTempPath.addRoundRect(0, shelfTop, getWidth(),
                                getHeight() + mRadius + 10, mRadius,
                                mRadius, Path.Direction.CW);
                        mRemainingScreenPath.reset();
                        mRemainingScreenPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                        mRemainingScreenPath.op(mTempPath, Path.Op.DIFFERENCE);
                    }

                    // Shifts the resting path up by shelfTop - yEnd so it lines up with the
                    // current shelf edge, then restores the canvas.
                    canvas.translate(0, -(shelfTop - yEnd));
                    mPaint.setColor(mRemainingScreenColor);
                    canvas.drawPath(mRemainingScreenPath, mPaint);
                    canvas.translate(0, shelfTop - yEnd);
                }

                mPaint.setColor(mShelfColor);
                canvas.drawRoundRect(0, yEnd, getWidth(), getHeight() + mRadius,
                        mRadius, mRadius, mPaint);

                // In the example, 1700 - 50 - 800 = 850, the distance the drag handle is lifted.
                shelfExtra = shelfTop - mDragHandleSize - yEnd;
            }
        }

        if (mDragHandle != null) {
            canvas.translate(0, -shelfExtra);
            mDragHandle.draw(canvas);
            canvas.translate(0, shelfExtra);
        }

        // Top edge of the dock area; a negative progress (overscroll) raises it, and in the
        // vertical bar layout paddingRect.top is added instead of subtracting a dock height.
        float top = (getHeight() + negativeProgress) - bottomInset + paddingRect.top;
        float right = getWidth() - paddingRect.right;

        if (dockShadowEnabled && mHasDock) {
            // Side padding exists only in the vertical bar layout. After the top edge is drawn,
            // the last 5 rows of the shadow bitmap are stretched from below that edge to the view
            // bottom, drawing the side shadows.
            if (paddingRect.left > 0 || paddingRect.right > 0) {
                // Drawn widened by scrimBlur on each side so the blurred fringe falls outside the
                // dock.
                ninePatchHelper.draw(shadowBitmap, canvas,
                        paddingRect.left - scrimBlur,
                        top - scrimBlur,
                        right + scrimBlur);

                float bottom = getHeight();

                Bitmap shadow = shadowBitmap;

                int stretchTop = shadow.getHeight() - 5;

                ninePatchHelper.mSrc.set(ninePatchHelper.mSrc.left, stretchTop, ninePatchHelper.mSrc.right, shadow.getHeight());
                ninePatchHelper.mDst.set(ninePatchHelper.mDst.left, (top - scrimBlur) + shadow.getHeight(), ninePatchHelper.mDst.right, bottom);

                ninePatchHelper.draw3Patch(shadow, canvas,
                        paddingRect.left - scrimBlur,
                        right + scrimBlur);
            } else {
                ninePatchHelper.draw(shadowBitmap, canvas,
                        paddingRect.left - scrimBlur,
                        top - scrimBlur,
                        right + scrimBlur);
            }
        }

        if (dockBackgroundBitmap != null) {
            boolean isVertical = mLauncher.getDeviceProfile().isVerticalBarLayout();
            // In seascape the vertical dock sits at x 0; otherwise it starts scrimMargin left of
            // the right padding edge. The horizontal dock is drawn at x 0 and y top.
            int dockLeft = (int) ((isVertical && mLauncher.getDeviceProfile().isSeascape()) ? 0 : right - scrimMargin);
            canvas.drawBitmap(dockBackgroundBitmap,
                    isVertical ? dockLeft : 0,
                    (float) (mLauncher.getDeviceProfile().isVerticalBarLayout() ? 0 : top),
                    dockPaint);
        }

        if (dockBlurBitmap != null && wallpaperOffset <= 1.0f) {
            int dockWidth = dockBlurBitmap.getWidth();
            int dockHeight = dockBlurBitmap.getHeight();
            int currentWidth = hotseat.getWidth() - hotseat.getPaddingLeft() - hotseat.getPaddingRight();
            int currentHeight = hotseat.getHeight() - hotseat.getPaddingTop() - hotseat.getPaddingBottom();
            // The horizontal scale is bottomInset over the bitmap height and the vertical scale is
            // 1, e.g. 336/336 gives 1.
            float scale = bottomInset / dockHeight;
            float overflowAmount = 0.0f;
            // Cross-multiplied aspect check: when the hotseat content is taller for its width than
            // the bitmap, the width difference is offset in proportion to wallpaperOffset.
            if (currentHeight * dockWidth > dockHeight * currentWidth) {
                overflowAmount = currentWidth - dockWidth;
            }
            blurMatrix.reset();
            blurMatrix.setScale(scale, 1.0f);
            blurMatrix.postTranslate(overflowAmount * wallpaperOffset, top);
            canvas.drawBitmap(dockBlurBitmap, blurMatrix, blurPaint);
        }

        if (glowEnabled) {
            float scaleFactor = glowOverflow * 0.29f;
            float startScale = (isPreMarshmallow ? 0.85f : 1f) * glowProgress;
            // The progress is reduced to 85% on pre-Marshmallow devices before
            // MathUtils.interpolate maps it against 1 and scaleFactor.
            startScale = MathUtils.interpolate(1f, scaleFactor, startScale, scaleFactor);

            // Larger scales move the glow's top edge higher up the view.
            float glowStart = (1f - startScale) * measuredHeight - glowSize * startScale;
            float alpha = 255f - glowOffset;
            // The alpha runs from glowOffset at progress 0 to 255 at progress 1 along an
            // accelerating curve, e.g. progress 0.5 with offset 100 gives 100 + 155 * 0.25 = 138.
            alpha = glowOffset + alpha  * glowInterpolator.getInterpolation(glowProgress);
            glowPaint.setAlpha((int) alpha);

            // Floored so the solid bottom rect starts on the whole pixel where the strip ends.
            float glowEnd = (float) Math.floor(glowStart + glowSize);
            glowTopRect.set(0f, glowStart, measuredWidth, glowEnd);
            glowBottomRect.set(0f, glowEnd, measuredWidth, measuredHeight);

            canvas.drawBitmap(glowBitmap, null, glowTopRect, glowPaint);
            canvas.drawRect(glowBottomRect, glowPaint);
        }
    }

    @Override
    public void updateColors() {
        // The flat colour fades linearly with progress, e.g. alpha 200 at progress 0.25 gives 150,
        // and it is transparent at progress 1 or more.
        mCurrentFlatColor = mProgress >= 1f ? Color.TRANSPARENT :
                ColorUtils.setAlphaComponent(mEndFlatColor, Math.round(mEndFlatColorAlpha * (1 - mProgress)));

        if (!mDrawingFlatColor) {
            // Shelf at rest: its alpha falls from mThresholdAlpha toward 0 along ACCEL_2 as
            // progress goes from the threshold to 1.
            if (mProgress >= mMoveThreshold) {
                mScrimMoveFactor = 1f;
                if (mProgress >= 1f) {
                    mShelfColor = Color.TRANSPARENT;
                } else {
                    mShelfColor = getEndScrimWithAlpha(Math.round(mThresholdAlpha * Interpolators.ACCEL_2.getInterpolation(
                            (1 - mProgress) / (1 - mMoveThreshold))));
                }
                mRemainingScreenColor = Color.TRANSPARENT;
            } else if (mProgress <= 0) {
                mScrimMoveFactor = 0;
                // Fully open, the shelf fills the view in the drawer colour.
                mShelfColor = getEndScrimWithAlpha(mEndAlpha);
                mRemainingScreenColor = Color.TRANSPARENT;
            } else {
                // Between open and at rest, e.g. threshold 0.5 and progress 0.25 give a move
                // factor of 0.5, so end alpha 255 and threshold alpha 155 give a shelf alpha of
                // 205.
                mScrimMoveFactor = mProgress / mMoveThreshold;
                mRemainingScreenColor = ColorUtils.setAlphaComponent(mScrimColor, Math.round((1 - mScrimMoveFactor) * mMaxScrimAlpha * (mSkipScrimBlend ? 1 : 255)));
                int endScrimColor = getEndScrimWithAlpha(mEndAlpha - Math.round((mEndAlpha - mThresholdAlpha) * mScrimMoveFactor));
                // Unless blending is skipped, the shelf colour is the end colour composited over
                // the remaining-screen scrim.
                mShelfColor = mSkipScrimBlend ? endScrimColor : ColorUtils.compositeColors(endScrimColor, mRemainingScreenColor);
            }
        }
        negativeProgress = Math.min(mProgress, 0);

        if (glowEnabled) {
            bottomGlowAlphaColor = ColorUtils.setAlphaComponent(bottomGlowColor, scrimAlpha);
            topGlowAlphaColor = ColorUtils.setAlphaComponent(topGlowColor, scrimAlpha);
        }
        // Skipped before measurement, because RadialGradient rejects a radius of 0.
        if (measuredWidth + measuredHeight > 0) {
            updateGlowGradient();
        }
    }

    /**
     * Centres a radial gradient at half the width, just below the bottom edge, with each glow
     * colour composited under mEndScrim. Before Marshmallow the middle stop already holds the top
     * colour; otherwise the bottom colour is held until glowStop.
     */
    public final void updateGlowGradient() {
        // The radius is 1.05 times the larger side, centred below the bottom edge. For 1080x1920
        // it is 2016, and glowStop is 96/2016, about 0.048.
        float radius = Math.max(measuredHeight, measuredWidth) * 1.05f;
        float glowStop = (radius - measuredHeight) / radius;

        int endColor = ColorUtils.compositeColors(mEndScrim, bottomGlowAlphaColor);
        int startColor = ColorUtils.compositeColors(mEndScrim, topGlowAlphaColor);

        RadialGradient glow = new RadialGradient(
                measuredWidth * 0.5f,
                measuredHeight * 1.05f,
                radius,
                new int[]{endColor,
                        isPreMarshmallow ? startColor : endColor,
                        startColor},
                new float[]{0f, glowStop, 1f}, Shader.TileMode.CLAMP);

        glowPaint.setShader(glow);
    }

    public void setBlurAlpha(int alpha) {
        blurPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * One alpha drives both the dock background and its shadow.
     */
    public void setBackgroundAlpha(int alpha) {
        dockPaint.setAlpha(alpha);
        ninePatchHelper.paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    public void setInsets(Rect insets) {
        insetsRect.set(insets);
        DeviceProfile grid = mLauncher.getDeviceProfile();
        // Vertical bar layout: the padding is the workspace padding widened by the side insets and
        // topped by the top inset, with no bottom dock strip. Otherwise the padding is empty and
        // bottomInset covers the hotseat bar, the bottom inset and the margin.
        if (grid.isVerticalBarLayout()) {
            paddingRect.set(grid.workspacePadding);
            paddingRect.bottom = 0;
            paddingRect.left += insetsRect.left;
            paddingRect.top = insetsRect.top;
            paddingRect.right += insetsRect.right;

            bottomInset = 0;
        } else {
            paddingRect.setEmpty();
            bottomInset = grid.hotseatBarSizePx + insets.bottom + scrimMargin;
        }
        invalidate();
    }

    public void setWallpaperOffset(float wallpaperOffset) {
        // Clamped to the range 0 to 1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        this.wallpaperOffset = Math.max(0, Math.min(wallpaperOffset, 1.0f));
        invalidate();
    }

    public void setGlowProgress(float progress) {
        // An unchanged value skips recomputing colours and redrawing.
        if (glowProgress != progress) {
            this.glowProgress = progress;
            updateColors();
            invalidate();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fetched before the layout callback, which reads the hotseat size in
        // createDockBackground.
        hotseat = mLauncher.getHotseat();

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: the listener removes itself, so the bitmaps are built once, after the
                // view has real dimensions.
                observer.removeOnGlobalLayoutListener(this);
                shadowBitmap = createShadowBitmap(CustomScrimView.this);
                dockBackgroundBitmap = createDockBackground();
                updateDockBlur();
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the glow code, then the gradient is rebuilt for the new size.
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();
        if (measuredWidth + measuredHeight > 0) {
            updateGlowGradient();
        }
    }
}

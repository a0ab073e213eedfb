/*
 * Holds the state of a scrim view drawn behind the all-apps drawer and the dock. The drawer
 * reports its position through setProgress, which recomputes the colours and redraws. A size
 * change recomputes the shelf's resting height, the progress at which the shelf starts to move and
 * the drag handle's bounds, then recomputes the colours as well. Colour choice and drawing are
 * left to the abstract methods, which a subclass must all implement; the fields are public so that
 * subclass can read and write them.
 */
package projekt.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.util.Themes;

import projekt.launcher.App;
import projekt.launcher.R;

/**
 * The all-apps scrim: a shelf with rounded top corners that rests behind the dock and rises with
 * the drawer, dimming the screen above it. This class holds the scrim's state and its place in the
 * launcher; the subclass picks the colours from the settings and draws.
 */
public abstract class ShelfScrimView extends View {
    /** How far the scrim's background is visible at rest behind the dock, 0-255. */
    private static final int RESTING_SHELF_ALPHA = 46;

    /**
     * Resolved from the constructor's context, so the view is meant to be inflated within a
     * Launcher.
     */
    public final Launcher mLauncher;
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The paint and paths are created once with the view and reused across draws.
     */
    public final Path mTempPath = new Path();
    public final Path mRemainingScreenPath = new Path();
    /**
     * Cleared on every size change, so the path is treated as stale for the new size.
     */
    public boolean mRemainingScreenPathValid;
    public final Drawable mDragHandle;
    public final int mDragHandleSize;
    public final float mRadius;
    /** Height of the resting shelf: the dock and the bottom inset. */
    public int mMinSize;
    /** The drawer's progress: 1 while closed (home screen), 0 when fully open. */
    public float mProgress = 1f;
    /** Progress below which the shelf leaves its resting place and follows the drawer up. */
    public float mMoveThreshold = 1f;
    public float mScrimMoveFactor;

    /** The shelf's colour when the drawer is open. */
    public int mEndScrim;
    /**
     * Alpha of the theme's drawer colour, read once in the constructor.
     */
    public int mEndAlpha;
    public int mThresholdAlpha;
    public int mShelfColor;
    /** The colour that dims the screen above the shelf, at most mMaxScrimAlpha of its full alpha. */
    public final int mScrimColor;
    public final float mMaxScrimAlpha = 0.7f;
    public int mRemainingScreenColor;
    /** Set where the screen above the shelf is not blended into it; this launcher blends it. */
    public boolean mSkipScrimBlend;

    /** A dock bar at the side has no shelf; the scrim then fades in one flat colour. */
    public final boolean mDrawingFlatColor;
    public final int mEndFlatColor;
    public final int mEndFlatColorAlpha;
    public int mCurrentFlatColor;
    /** The dock style "hidden" leaves no dock to draw a background, shadow or blur for. */
    public final boolean mHasDock;

    public ShelfScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
        mRadius = getResources().getDimension(R.dimen.shelf_surface_radius);
        mDragHandle = getContext().getDrawable(R.drawable.drag_handle_indicator);
        mDragHandleSize = getResources().getDimensionPixelSize(R.dimen.drag_handle_size);
        mScrimColor = getContext().getColor(R.color.all_apps_dim_color);

        // The drawer's colour in the launcher's theme: the shelf is the open drawer's background.
        mEndScrim = Themes.getAttrColor(context, R.attr.allAppsScrimColor);
        mEndAlpha = Color.alpha(mEndScrim);
        mThresholdAlpha = RESTING_SHELF_ALPHA;
        mEndFlatColor = mEndScrim;
        mEndFlatColorAlpha = mEndAlpha;

        // Read once at construction; a later change between vertical and horizontal bar layout
        // does not update it.
        mDrawingFlatColor = mLauncher.getDeviceProfile().isVerticalBarLayout();
        // Any dock style other than "hidden", including the default "dock_p" used when the setting
        // is unset, counts as having a dock.
        mHasDock = !"hidden".equals(App.getPrefs().getString("pages_style_dock", "dock_p"));
    }

    /** Called by the drawer as it moves; 1 is closed and 0 is open. */
    public void setProgress(float progress) {
        // An unchanged progress skips both the recolouring and the redraw.
        if (mProgress != progress) {
            mProgress = progress;
            updateColors();
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subclass receives the insets as soon as the view is attached.
        setInsets(mLauncher.getDeviceProfile().mInsets);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DeviceProfile profile = mLauncher.getDeviceProfile();
        // Recomputed on each size change because the dock height and the bottom inset come from
        // the current device profile.
        mMinSize = profile.hotseatBarSizePx + profile.mInsets.bottom;
        // The shelf follows the drawer's top edge until it reaches its resting place.
        mMoveThreshold = h > 0 ? 1f - (float) mMinSize / h : 1f;
        mRemainingScreenPathValid = false;
        if (mDragHandle != null) {
            int left = (w - mDragHandle.getIntrinsicWidth()) / 2;
            // Centres the handle vertically in a band of mDragHandleSize just above the resting
            // shelf. Example: h 2000, mMinSize 250, size 96 and a handle 24 tall give top = 2000 -
            // 250 - 60 = 1690.
            int top = h - mMinSize - (mDragHandleSize + mDragHandle.getIntrinsicHeight()) / 2;
            mDragHandle.setBounds(left, top, left + mDragHandle.getIntrinsicWidth(),
                    top + mDragHandle.getIntrinsicHeight());
        }
        // Runs last because it depends on the new mMinSize and mMoveThreshold.
        updateColors();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing is delegated; onDraw adds nothing of its own.
        drawScrim(canvas);
    }

    /** Picks mEndScrim, the shelf's colour when open. */
    public abstract void updateEndScrim();

    public abstract int getEndScrimWithAlpha(int alpha);

    /** Works out the colours and the shelf's place for mProgress. */
    public abstract void updateColors();

    public abstract void drawScrim(Canvas canvas);

    /** The system-bar insets of the launcher's views. */
    public abstract void setInsets(Rect insets);
}

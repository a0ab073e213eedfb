/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a shadow bitmap stretched to a width: its left and right halves keep their size and the
 * column between them is stretched over the rest.
 */
public class NinePatchDrawHelper {
    public final Rect mSrc = new Rect();
    public final RectF mDst = new RectF();
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** Draws the whole bitmap height at top, from left to right. */
    public void draw(Bitmap bitmap, Canvas canvas, float left, float top, float right) {
        mSrc.top = 0;
        mSrc.bottom = bitmap.getHeight();
        mDst.top = top;
        mDst.bottom = top + bitmap.getHeight();
        draw3Patch(bitmap, canvas, left, right);
    }

    /** Draws the rows of mSrc into the rows of mDst, as set by the caller, from left to right. */
    public void draw3Patch(Bitmap bitmap, Canvas canvas, float left, float right) {
        int half = bitmap.getWidth() / 2;
        drawColumns(bitmap, canvas, 0, half, left, left + half);
        drawColumns(bitmap, canvas, half - 1, half, left + half, right - half);
        drawColumns(bitmap, canvas, half, bitmap.getWidth(), right - half, right);
    }

    private void drawColumns(Bitmap bitmap, Canvas canvas, int srcLeft, int srcRight,
            float dstLeft, float dstRight) {
        mSrc.left = srcLeft;
        mSrc.right = srcRight;
        mDst.left = dstLeft;
        mDst.right = dstRight;
        canvas.drawBitmap(bitmap, mSrc, mDst, paint);
    }
}

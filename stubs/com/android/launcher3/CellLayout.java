/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of equal cells (the home screen's, the dock's row, the drawer's), filled in order, one
 * icon to a cell; hidden icons take none. Icons past the last cell lie outside the page.
 */
public class CellLayout extends ViewGroup {
    private int mCountX = 1;
    private int mCountY = 1;

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page's columns (x) and rows (y). */
    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(width / mCountX, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(height / mCountY, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / mCountX;
        int cellHeight = (b - t) / mCountY;
        int cell = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // This stub places cells by each child's order among the visible children, while the
            // launcher's CellLayout puts each item at the cellX and cellY of its layout params.
            int x = cell % mCountX * cellWidth;
            int y = cell / mCountX * cellHeight;
            child.layout(x, y, x + cellWidth, y + cellHeight);
            cell++;
        }
    }
}

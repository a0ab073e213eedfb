/*
 * Keeps one matrix that scales the drawable to cover the padded area and pans the overflow by
 * offsets from 0 to 1. The matrix is rebuilt after layout, when a bitmap is set, and when the
 * offset changes. Before the first layout, or with no drawable, nothing is computed.
 */
package projekt.launcher.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 *  ImageView that scales its image to fill the view and shifts it
 *  by the given fractions on the horizontal and vertical axis
 */
public class OffsetImageView extends AppCompatImageView {

    public Matrix imageMatrix;
    public float offsetX, offsetY;
    /**
     * Set on the first setFrame call. Until then the size is not known, so updateImageMatrix
     * returns early.
     */
    public boolean laidOut;

    public OffsetImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        imageMatrix = new Matrix();
    }

    public final void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || !laidOut) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int availableWidth = getWidth() - paddingLeft - getPaddingRight();
        int availableHeight = getHeight() - paddingTop - getPaddingBottom();

        float scale;
        float dw = 0, dh = 0;
        // The cross-multiplied comparison checks aspect ratios without division. A drawable wider
        // than the area is scaled to its height and overflows sideways, so dw is negative. For
        // example, 200×100 in a 100×100 area gives scale 1 and dw −100, so offset 0.5 shifts the
        // image left by 50.
        if (drawableWidth * availableHeight > availableWidth * drawableHeight) {
            scale = (float) availableHeight / (float) drawableHeight;
            dw = availableWidth - drawableWidth * scale;
        } else {
            // Otherwise the width fits exactly, and any vertical overflow goes into dh.
            scale = (float) availableWidth / (float) drawableWidth;
            dh = availableHeight - drawableHeight * scale;
        }
        imageMatrix.reset();
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(dw * offsetX, dh * offsetY);
        super.setImageMatrix(imageMatrix);
    }

    public void setOffset(float x, float y) {
        // Offsets are clamped to 0..1, so 1.4 becomes 1 and the translation stays within the
        // overflow.
        x = Math.max(0, Math.min(x, 1));
        y = Math.max(0, Math.min(y, 1));
        // The matrix is rebuilt only when a clamped value actually changes.
        if (x != offsetX || y != offsetY) {
            offsetX = x;
            offsetY = y;
            updateImageMatrix();
        }
    }

    @Override
    public boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = super.setFrame(left, top, right, bottom);
        // The flag is set before updating, so the first layout computes the matrix.
        laidOut = true;
        updateImageMatrix();
        return changed;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap can change the intrinsic size, so the matrix is computed again.
        updateImageMatrix();
    }
}

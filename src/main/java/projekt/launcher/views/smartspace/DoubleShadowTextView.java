/*
 * Text view that draws its text twice per frame, first under a wide ambient shadow and then under
 * a tighter, lowered key shadow. The shadow sizes come from the screen density when the view is
 * built. The colours stay writable and are read at each draw, so a caller that changes them takes
 * effect at the next invalidate.
 */
package projekt.launcher.views.smartspace;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view drawn with two shadows, a soft ambient one around the glyphs and a sharper key one
 * below them, so the smartspace text stays readable on any wallpaper. SmartspaceView turns the
 * shadows off by writing their colours in {@link #shadowInfo}.
 */
public class DoubleShadowTextView extends TextView {

    /**
     * Created once per view in the constructor, so each view owns its own colours.
     */
    public final ShadowInfo shadowInfo;

    public DoubleShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowInfo = new ShadowInfo(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The text is drawn twice, once under each shadow; the colours are read at every draw.
        getPaint().setShadowLayer(shadowInfo.ambientShadowBlur, 0, 0,
                shadowInfo.ambientShadowColor);
        // The first pass draws the text with only the ambient shadow, centred on the glyphs.
        super.onDraw(canvas);
        getPaint().setShadowLayer(shadowInfo.keyShadowBlur, 0, shadowInfo.keyShadowOffset,
                shadowInfo.keyShadowColor);
        // The key pass draws over the first, so the text itself is drawn twice.
        super.onDraw(canvas);
    }

    /**
     * Sizes and colours of the two shadows; the colours are public so callers can clear them.
     */
    public static class ShadowInfo {
        public final float ambientShadowBlur;
        /**
         * Black at alpha 0x33, about 20 percent; setting it to 0 turns that shadow off.
         */
        public int ambientShadowColor = 0x33000000;
        public final float keyShadowBlur;
        public final float keyShadowOffset;
        /**
         * Black at alpha 0x66, about 40 percent, so the key shadow is darker than the ambient one.
         */
        public int keyShadowColor = 0x66000000;

        public ShadowInfo(Context context) {
            // Sizes are in dp and converted to pixels: at density 2 the ambient blur is 5 px, the
            // key blur 2 px and the key offset 1 px.
            float density = context.getResources().getDisplayMetrics().density;
            ambientShadowBlur = 2.5f * density;
            keyShadowBlur = 1f * density;
            keyShadowOffset = 0.5f * density;
        }
    }
}

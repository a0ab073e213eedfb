/*
 * Turns an icon pack's XML rules into a list of per-channel pixel operations and applies them to a
 * rendered icon. parseShaders walks the parser once, decoding each qualifying exec element's m, t
 * and v attributes into a Shader, and wraps the list in a CompiledIconShader whose ShaderUses
 * flags record which inputs the rules read. processIcon then unpacks the output bitmap and the
 * app's own icon into float channel arrays with toChannels. It runs every rule in document order
 * over every pixel and packs the result back into the output bitmap. averageChannels and
 * weightedAverage supply the intensity inputs those rules can refer to.
 */
package projekt.launcher.utils;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedList;
import java.util.List;

public class IconShader {

    /**
     * Holds the parsed rules together with input flags derived from them once at construction, so
     * processIcon can test the flags without rescanning the list.
     */
    static class CompiledIconShader {
        public final List<Shader> shaders;
        public final ShaderUses uses;

        public CompiledIconShader(List<Shader> shaders) {
            this.shaders = shaders;
            this.uses = new ShaderUses(shaders);
        }
    }

    /**
     * One immutable rule: apply operation to the given channel of the source image, using the
     * value described by valueType, mode, valueChannel and value.
     */
    static class Shader {
        /**
         * Parsed from the first character of the "m" attribute:
         * W - 1, M - 2, D - 3, A - 4, S - 5
         * Shaders with operation 0 are skipped by {@link ShaderUses}.
         */
        public final int operation;

        /**
         * Parsed from the first character of the "t" attribute:
         * B - 1, O - 2
         */
        public final int source;

        /**
         * Parsed from the second character of the "t" attribute:
         * A - 0, R - 1, G - 2, B - 3
         */
        public final int channel;

        /**
         * Parsed from the first character of the "v" attribute:
         * B - 1, O - 2, I or a numeric value - 0
         */
        public final int valueType;

        /**
         * 3 for numeric values, otherwise parsed from the second character of the "v" attribute:
         * H - 0, I - 1, A/R/G/B - 2
         */
        public final int mode;

        /**
         * Parsed from the second character of the "v" attribute:
         * R - 1, G - 2, B - 3, otherwise 0
         */
        public final int valueChannel;

        /**
         * The numeric value of the "v" attribute, 0 if it is not numeric
         */
        public final float value;

        public Shader(int operation, int source, int channel, int valueType, int mode, int valueChannel, float value) {
            this.operation = operation;
            this.source = source;
            this.channel = channel;
            this.valueType = valueType;
            this.mode = mode;
            this.valueChannel = valueChannel;
            this.value = value;
        }
    }

    /**
     * Flags which inputs a rule list touches, scanning each rule once.
     */
    static class ShaderUses {
        public final boolean usesSource;
        public final boolean usesOffset;
        public final boolean usesMatrix;
        public final boolean usesTertiary;

        public ShaderUses(List<Shader> shaders) {
            boolean sourceUse = false;
            boolean offsetUse = false;
            boolean matrixUse = false;
            boolean tertiaryUse = false;

            for (Shader s : shaders) {
                // Rules with operation 0 are ignored here and so never set a flag.
                if (s.operation == 0) continue;
                // Either reading from or writing to the app's own icon (B) counts as using the
                // source.
                if (s.valueType == 1 || s.source == 1) sourceUse = true;
                // Only intensity rules (mode 1) set the remaining flags, one per value source: II
                // sets offset, BI sets matrix and OI sets tertiary.
                if (s.mode == 1) {
                    switch (s.valueType) {
                        case 0:
                            offsetUse = true;
                            break;
                        case 1:
                            matrixUse = true;
                            break;
                        case 2:
                            tertiaryUse = true;
                            break;
                    }
                }
            }

            this.usesSource = sourceUse;
            this.usesOffset = offsetUse;
            this.usesMatrix = matrixUse;
            this.usesTertiary = tertiaryUse;
        }
    }

    /**
     * Returns null if anything throws while parsing, so one malformed rule discards the whole
     * document rather than only that rule. Reading starts at the parser's current event, so
     * elements the parser has already moved past are not seen.
     */
    public static CompiledIconShader parseShaders(XmlResourceParser xml) {
        List<Shader> shaders = new LinkedList<>();
        try {
            int eventType = xml.getEventType();

            // attribute values are kept across "exec" elements
            String m = null;
            String t = null;
            String v = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    // The element name must match exactly, and elements with more or fewer than
                    // three attributes are ignored without touching the kept m, t and v values.
                    if (xml.getName().compareTo("exec") == 0 && xml.getAttributeCount() == 3) {

                        for (int i = 0; i < xml.getAttributeCount(); i++) {
                            if ("t".equals(xml.getAttributeName(i))) {
                                t = xml.getAttributeValue(i);
                            } else if ("m".equals(xml.getAttributeName(i))) {
                                m = xml.getAttributeValue(i);
                            } else if ("v".equals(xml.getAttributeName(i))) {
                                v = xml.getAttributeValue(i);
                            }
                        }

                        // Because the values persist, an exec whose three attributes include only
                        // some of t, m and v reuses the missing ones from the last element that
                        // had them.
                        if (t != null && m != null && v != null) {
                            // an unknown character skips this shader
                            build:
                            {
                                int operation;
                                switch (m.charAt(0)) {
                                    case 'W':
                                        operation = 1;
                                        break;
                                    case 'M':
                                        operation = 2;
                                        break;
                                    case 'D':
                                        operation = 3;
                                        break;
                                    case 'A':
                                        operation = 4;
                                        break;
                                    case 'S':
                                        operation = 5;
                                        break;
                                    default:
                                        break build;
                                }

                                int source;
                                switch (t.charAt(0)) {
                                    case 'B':
                                        source = 1;
                                        break;
                                    case 'O':
                                        source = 2;
                                        break;
                                    default:
                                        break build;
                                }

                                int channel;
                                // t needs at least two characters; a one-letter value such as "B"
                                // throws at charAt(1) and makes parseShaders return null.
                                switch (t.charAt(1)) {
                                    case 'A':
                                        channel = 0;
                                        break;
                                    case 'R':
                                        channel = 1;
                                        break;
                                    case 'G':
                                        channel = 2;
                                        break;
                                    case 'B':
                                        channel = 3;
                                        break;
                                    default:
                                        break build;
                                }

                                // These defaults fit a channel reference such as "BR": the switch
                                // below sets valueType 1, mode stays 2 and valueChannel becomes 1.
                                int valueType = 0;
                                int mode = 2;
                                int valueChannel = 0;
                                float value = 0.0f;

                                boolean parse = true;

                                switch (v.charAt(0)) {
                                    case 'B':
                                        parse = false;
                                        valueType = 1;
                                        break;
                                    case 'O':
                                        parse = false;
                                        valueType = 2;
                                        break;
                                    case 'I':
                                        parse = false;
                                }

                                if (!parse) {
                                    switch (v.charAt(1)) {
                                        case 'H':
                                            mode = 0;
                                            break;
                                        case 'I':
                                            mode = 1;
                                            break;
                                        case 'A':
                                            valueChannel = 0;
                                            break;
                                        case 'R':
                                            valueChannel = 1;
                                            break;
                                        case 'G':
                                            valueChannel = 2;
                                            break;
                                        case 'B':
                                            valueChannel = 3;
                                            break;
                                        default:
                                            break build;
                                    }
                                } else {
                                    value = Float.parseFloat(v);
                                    mode = 3;
                                }

                                // Example: m="M" t="OA" v="BA" becomes operation 2, source 2,
                                // channel 0, valueType 1, mode 2, valueChannel 0, which multiplies
                                // the output's alpha by the app icon's alpha.
                                shaders.add(new Shader(operation, source, channel, valueType, mode, valueChannel, value));
                            }
                        }
                    }
                }
                // next() is reached for every event, qualifying or not, so the loop always
                // advances toward END_DOCUMENT.
                eventType = xml.next();
            }
        } catch (Exception e) {
            return null;
        }

        return new CompiledIconShader(shaders);
    }

    /**
     * Fills the first length entries with the per-pixel mean of R, G and B, ignoring alpha; a
     * pixel with R 0.3, G 0.6 and B 0.9 gives 0.6. destination must hold at least length entries.
     */
    public static void averageChannels(float[] destination, float[][] rgba, int length) {
        for (int i = 0; i < length; i++) {
            destination[i] = (rgba[1][i] + rgba[2][i] + rgba[3][i]) / 3.0f;
        }
    }

    /**
     * This is an alpha-weighted mean of the per-pixel RGB averages. "weightedSum" sums the
     * weighted values and "totalWeight" sums the weights. Pixels (a=1, avg 0.6) and (a=0, avg 1.0)
     * give 0.6 / 1 = 0.6. If length is 0 or every weight is 0, the result is NaN.
     */
    public static float weightedAverage(float[][] rgba, int length) {
        // Double accumulators keep the sums from losing precision across every pixel of a large
        // icon.
        double weightedSum = 0.0;
        double totalWeight = 0.0;

        for (int i = 0; i < length; i++) {
            final float a = rgba[0][i];
            final float x = (rgba[1][i] + rgba[2][i] + rgba[3][i]) * a / 3.0f;
            weightedSum += x;
            totalWeight += rgba[0][i];
        }

        return (float) (weightedSum / totalWeight);
    }

    /**
     * Runs a pack's rules over an icon it themes, pixel by pixel: t names the output icon (O) or
     * the app's own icon (B) and a channel; v is a number, a channel of B or O, their intensity
     * (the mean of R, G and B), or for II the alpha-weighted intensity of the whole app icon.
     * Channels run 0..1. Rules reading H change nothing.
     */
    public static void processIcon(Bitmap output, Bitmap base, CompiledIconShader shader) {
        int width = output.getWidth();
        int height = output.getHeight();
        // The pixel count sets the size of every working array below.
        int length = width * height;
        float[][] o = toChannels(output);
        // Scaling the app icon to the output's size lets index i address the same pixel in both
        // channel arrays.
        float[][] b = toChannels(Bitmap.createScaledBitmap(base, width, height, true));
        // The offset is taken once from the unmodified app icon before any rule runs, so rules
        // that later change B do not alter it.
        float offset = shader.uses.usesOffset ? weightedAverage(b, length) : 0f;
        // One intensity buffer is reused and refilled for each intensity rule.
        float[] intensity = new float[length];
        for (Shader s : shader.shaders) {
            if (s.mode == 0) continue;
            // Writes can land in b, so a later rule reading B sees the earlier changes; only o is
            // written back to the bitmap.
            float[][] target = s.source == 1 ? b : o;
            float[][] from = s.valueType == 2 ? o : b;
            // Filling intensity before the pixel loop means a rule such as t="OR" v="OI" reads
            // intensities from before it changed any pixel.
            if (s.mode == 1) averageChannels(intensity, from, length);
            for (int i = 0; i < length; i++) {
                // Mode 3 uses the constant, mode 2 uses one channel of the chosen image at this
                // pixel, and mode 1 uses either the whole-icon offset (for II) or this pixel's
                // intensity.
                float v = s.mode == 3 ? s.value
                        : s.mode == 2 ? from[s.valueChannel][i]
                        : s.valueType == 0 ? offset : intensity[i];
                float t = target[s.channel][i];
                switch (s.operation) {
                    case 1: t = v; break;
                    case 2: t *= v; break;
                    // Dividing by zero leaves the channel unchanged.
                    case 3: if (v != 0f) t /= v; break;
                    case 4: t += v; break;
                    case 5: t -= v; break;
                }
                // Clamping after each rule means a channel of 0.8 plus 0.5 becomes 1.0 before the
                // next rule sees it.
                target[s.channel][i] = Math.max(0f, Math.min(1f, t));
            }
        }
        int[] pixels = new int[length];
        for (int i = 0; i < length; i++) {
            // Each 0..1 channel is rounded back to 0..255 and shifted into its ARGB byte; 0.5
            // becomes round(127.5) = 128.
            pixels[i] = Math.round(o[0][i] * 255) << 24 | Math.round(o[1][i] * 255) << 16
                    | Math.round(o[2][i] * 255) << 8 | Math.round(o[3][i] * 255);
        }
        // setPixels needs a mutable output bitmap; an immutable one makes it throw
        // IllegalStateException.
        output.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** The bitmap's pixels as rows A, R, G, B of values 0..1. */
    public static float[][] toChannels(Bitmap bitmap) {
        int length = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[length];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        float[][] channels = new float[4][length];
        for (int i = 0; i < length; i++) {
            for (int c = 0; c < 4; c++) {
                // Channel c is shifted right by 24, 16, 8 and 0 bits for A, R, G and B, and the
                // unsigned shift and mask isolate one byte, so an opaque pure red pixel gives 1,
                // 1, 0 and 0.
                channels[c][i] = (pixels[i] >>> (24 - 8 * c) & 0xFF) / 255f;
            }
        }
        return channels;
    }
}

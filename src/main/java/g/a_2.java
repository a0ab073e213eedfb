package g;

/**
 * A shared piece of arithmetic, kept under the name the scrim calls it by: d plus the span from b
 * to a scaled by c. The scrim passes (1, s, t, s), which moves from s to 1 as t goes from 0 to 1.
 */
public final class a_2 {

    private a_2() {
    }

    public static float a(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }
}

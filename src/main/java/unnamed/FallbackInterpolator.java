package unnamed;

import android.view.animation.Interpolator;

/**
 * The curve of PathInterpolator(0.8, 0, 0.18, 1) for versions without PathInterpolator: finds the
 * curve point whose x is the input and returns its y.
 */
public class FallbackInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float low = 0f;
        float high = 1f;
        // The loop overwrites t on its first pass; for 20 passes the interval shrinks to 2^-20,
        // about 0.00000095.
        float t = input;
        // x grows with t, so halving the interval 20 times finds t to about one in a million.
        for (int i = 0; i < 20; i++) {
            t = (low + high) / 2;
            // 0.8 and 0.18 are the x control points; 0 and 1 below are the y ones.
            if (bezier(t, 0.8f, 0.18f) < input) {
                low = t;
            } else {
                high = t;
            }
        }
        // t is the last midpoint, so the result comes from a point within that last interval.
        return bezier(t, 0f, 1f);
    }

    /**
     * One coordinate of the cubic curve from 0 to 1 with control points p1 and p2.
     */
    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}

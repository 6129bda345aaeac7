/*
 * Easing for the ring's arc growth: the cubic Bézier curve through (0,0), (0.4,0), (0.2,1), (1,1)
 * (fast out, slow in), solved for x by bisection so it runs on the plain JVM too.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class TrimInterpolator implements Interpolator {
    private static final double X1 = 0.4;
    private static final double Y1 = 0.0;
    private static final double X2 = 0.2;
    private static final double Y2 = 1.0;

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        // x(t) rises monotonically on [0,1] for these control points, so bisection finds t.
        double low = 0.0;
        double high = 1.0;
        for (int i = 0; i < 32; i++) {
            double mid = (low + high) / 2.0;
            if (bezier(mid, X1, X2) < input) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (float) bezier((low + high) / 2.0, Y1, Y2);
    }

    private static double bezier(double t, double p1, double p2) {
        double u = 1.0 - t;
        return 3.0 * u * u * t * p1 + 3.0 * u * t * t * p2 + t * t * t;
    }
}

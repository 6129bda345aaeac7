/*
 * Tint defaults: the blend mode used when a tint gives none (SRC_IN, the platform's default tint
 * mode). Its class object is also the lock around colour-filter lookups.
 */
package unnamed;

import android.graphics.PorterDuff;

public final class TintDefaults {
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;

    private TintDefaults() {
    }
}

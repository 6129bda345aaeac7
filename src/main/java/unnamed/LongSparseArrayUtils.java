/*
 * Static helper that empties the given LongSparseArray in place.
 */
package unnamed;

import android.util.LongSparseArray;

public abstract class LongSparseArrayUtils {
    public static final void clear(LongSparseArray longSparseArray) {
        longSparseArray.clear();
    }

}

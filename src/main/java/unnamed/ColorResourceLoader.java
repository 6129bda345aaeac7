/*
 * Loads a colour-state-list resource (res/color) against the context's theme.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

public final class ColorResourceLoader {
    private ColorResourceLoader() {
    }

    public static ColorStateList loadColorStateList(Context context, int colorRes) {
        return context.getColorStateList(colorRes);
    }
}

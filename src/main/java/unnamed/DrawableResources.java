/*
 * Drawable lookups for DrawableTintHelper: a drawable resource by id, and the colour filter that
 * tints with one colour in one blend mode.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class DrawableResources {

    /** The drawable for id under the context's theme; a missing id throws Resources.NotFoundException. */
    public Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }
}

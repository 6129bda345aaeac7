/*
 * Theme colour lookups and the state sets of DrawableTintHelper's tint lists. The callers pass the
 * ids of AppCompat's colour attributes (0x7f03…), which this build's aapt cannot create (attributes
 * must be type 0x7f01 there), so each is read from the theme under the platform attribute of the
 * same role. The switch-thumb colour has no platform attribute: its id is read as given, finds
 * nothing, and the callers' fallbacks apply (0 for a colour, null for a list).
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public final class ColorResources {
    public static final int[] DISABLED_STATES = {-android.R.attr.state_enabled};
    public static final int[] PRESSED_STATES = {android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATES = {android.R.attr.state_focused};
    public static final int[] CHECKED_STATES = {android.R.attr.state_checked};
    public static final int[] EMPTY_STATES = new int[0];

    private ColorResources() {
    }

    /** The theme's colour for attr, or 0 when the theme does not set it. */
    public static int getThemeColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{themeAttribute(attr)});
        try {
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }

    /** The theme's colour or colour list for attr as a list, or null when the theme does not set it. */
    public static ColorStateList getThemeColorStateList(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{themeAttribute(attr)});
        try {
            return values.hasValue(0) ? values.getColorStateList(0) : null;
        } finally {
            values.recycle();
        }
    }

    /**
     * A stateful list's own disabled colour; otherwise the plain colour with its alpha scaled by
     * the theme's android:disabledAlpha.
     */
    public static int getDisabledColor(Context context, int attr) {
        ColorStateList list = getThemeColorStateList(context, attr);
        if (list != null && list.isStateful()) {
            return list.getColorForState(DISABLED_STATES, list.getDefaultColor());
        }
        int color = getThemeColor(context, attr);
        TypedArray values = context.obtainStyledAttributes(new int[]{android.R.attr.disabledAlpha});
        float disabledAlpha;
        try {
            disabledAlpha = values.getFloat(0, 1f);
        } finally {
            values.recycle();
        }
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * disabledAlpha));
    }

    private static int themeAttribute(int attr) {
        switch (attr) {
            case 2130903126:
                return android.R.attr.colorAccent;
            case 2130903128:
                return android.R.attr.colorButtonNormal;
            case 2130903129:
                return android.R.attr.colorControlActivated;
            case 2130903130:
                return android.R.attr.colorControlHighlight;
            case 2130903131:
                return android.R.attr.colorControlNormal;
            default:
                return attr;
        }
    }
}

/*
 * Returns tint color lists and layered tile drawables for drawable resource ids, and in its second
 * form answers microphone permission results for pending requests. getTintList runs a fixed chain
 * of id checks and id groups and returns null when none matches. The two constructors fill the
 * same Object fields with different contents, int arrays of ids or HashSets, so each instance
 * supports only the methods that match how it was built.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.collections.ArraysKt;

public final class DrawableTintHelper implements PermissionListener, ActivityBinding {
    /**
     * Typed Object because the no-argument constructor stores int arrays here and the host
     * constructor stores HashSets; the casts in each method depend on which constructor ran.
     */
    public final Object groupA;
    public final Object groupD;
    public final Object groupC;
    public final Object extraGroup;
    public final Object groupE;
    public final Object groupF;

    public DrawableTintHelper() {
        this.groupA = new int[]{2131165260, 2131165258, 2131165184};
        this.groupD = new int[]{2131165208, 2131165243, 2131165215, 2131165210, 2131165211, 2131165214, 2131165213};
        this.groupC = new int[]{2131165257, 2131165259, 2131165201, 2131165253, 2131165254, 2131165255, 2131165256};
        this.extraGroup = new int[]{2131165233, 2131165199, 2131165232};
        this.groupE = new int[]{2131165251, 2131165261};
        this.groupF = new int[]{2131165187, 2131165193, 2131165188, 2131165194};
    }

    public static boolean contains(int[] ids, int id) {
        for (int candidate : ids) {
            if (candidate == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a four-entry list, disabled first and the empty state last as the catch-all, since
     * ColorStateList uses the first entry whose state set matches.
     */
    public static ColorStateList createColorStateList(Context context, int color) {
        int[][] states = new int[4][];
        int[] colors = new int[4];
        // This theme color, not the disabled lookup below, is blended with color for the pressed
        // and focused entries.
        int disabledColor = ColorResources.getThemeColor(context, 2130903130);
        states[0] = ColorResources.DISABLED_STATES;
        colors[0] = ColorResources.getDisabledColor(context, 2130903128);
        states[1] = ColorResources.PRESSED_STATES;
        colors[1] = ColorUtils.compositeColors(disabledColor, color);
        states[2] = ColorResources.FOCUSED_STATES;
        colors[2] = ColorUtils.compositeColors(disabledColor, color);
        states[3] = ColorResources.EMPTY_STATES;
        colors[3] = color;
        return new ColorStateList(states, colors);
    }

    /**
     * Builds three square layers whose side is the pixel size of dimension resource i; a source
     * that is not already a BitmapDrawable of exactly that size is drawn into a new ARGB_8888
     * bitmap.
     */
    public static LayerDrawable createLayerDrawable(DrawableResources drawableResources, Context context, int i) {
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(i);
        Drawable drawable = drawableResources.getDrawable(context, 2131165247);
        Drawable drawable2 = drawableResources.getDrawable(context, 2131165248);
        BitmapDrawable bitmapDrawable;
        BitmapDrawable bitmapDrawable2;
        // Example: with a 48 px dimension a 48x48 BitmapDrawable is reused, while a 24x24 image or
        // a vector is drawn scaled into a fresh 48x48 bitmap.
        if ((drawable instanceof BitmapDrawable) && drawable.getIntrinsicWidth() == dimensionPixelSize && drawable.getIntrinsicHeight() == dimensionPixelSize) {
            bitmapDrawable2 = (BitmapDrawable) drawable;
            // A second wrapper shares the bitmap, so the repeat tiling set below affects only the
            // top layer.
            bitmapDrawable = new BitmapDrawable(bitmapDrawable2.getBitmap());
        } else {
            Bitmap createBitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            drawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            drawable.draw(canvas);
            bitmapDrawable2 = new BitmapDrawable(createBitmap);
            bitmapDrawable = new BitmapDrawable(createBitmap);
        }
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable bitmapDrawable3;
        if ((drawable2 instanceof BitmapDrawable) && drawable2.getIntrinsicWidth() == dimensionPixelSize && drawable2.getIntrinsicHeight() == dimensionPixelSize) {
            bitmapDrawable3 = (BitmapDrawable) drawable2;
        } else {
            Bitmap createBitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            drawable2.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            drawable2.draw(canvas);
            bitmapDrawable3 = new BitmapDrawable(createBitmap);
        }
        // Layer order from bottom to top: first image untiled, second image, first image tiled
        // horizontally.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bitmapDrawable2, bitmapDrawable3, bitmapDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Tints with a color filter: i is the color, and a null mode falls back to
     * TintDefaults.DEFAULT_MODE.
     */
    public static void applyTint(Drawable drawable, int i, PorterDuff.Mode mode) {
        // mutate keeps the filter from spreading to other drawables that share the same constant
        // state.
        Drawable mutated = drawable.mutate();
        if (mode == null) {
            mode = TintDefaults.DEFAULT_MODE;
        }
        PorterDuffColorFilter filter;
        // The filter lookup holds the TintDefaults.class lock, so concurrent callers pass through
        // it one at a time.
        synchronized (TintDefaults.class) {
            filter = DrawableResources.getPorterDuffColorFilter(i, mode);
        }
        mutated.setColorFilter(filter);
    }

    /**
     * Checks run in order, single ids first and then the id groups, and the first match wins; an
     * unknown id returns null.
     */
    public final ColorStateList getTintList(Context context, int i) {
        if (i == 2131165204) {
            return ColorResourceLoader.loadColorStateList(context, 2131034133);
        }
        if (i == 2131165250) {
            return ColorResourceLoader.loadColorStateList(context, 2131034136);
        }
        if (i == 2131165249) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList stateList = ColorResources.getThemeColorStateList(context, 2130903135);
            // A missing or non-stateful theme list falls back to three separate theme lookups;
            // otherwise that list's own disabled and default colors are reused.
            if (stateList == null || !stateList.isStateful()) {
                states[0] = ColorResources.DISABLED_STATES;
                colors[0] = ColorResources.getDisabledColor(context, 2130903135);
                states[1] = ColorResources.CHECKED_STATES;
                colors[1] = ColorResources.getThemeColor(context, 2130903129);
                states[2] = ColorResources.EMPTY_STATES;
                colors[2] = ColorResources.getThemeColor(context, 2130903135);
            } else {
                states[0] = ColorResources.DISABLED_STATES;
                colors[0] = stateList.getColorForState(ColorResources.DISABLED_STATES, 0);
                states[1] = ColorResources.CHECKED_STATES;
                colors[1] = ColorResources.getThemeColor(context, 2130903129);
                states[2] = ColorResources.EMPTY_STATES;
                colors[2] = stateList.getDefaultColor();
            }
            return new ColorStateList(states, colors);
        }
        if (i == 2131165192) {
            return createColorStateList(context, ColorResources.getThemeColor(context, 2130903128));
        }
        if (i == 2131165186) {
            return createColorStateList(context, 0);
        }
        if (i == 2131165191) {
            return createColorStateList(context, ColorResources.getThemeColor(context, 2130903126));
        }
        if (i == 2131165245 || i == 2131165246) {
            return ColorResourceLoader.loadColorStateList(context, 2131034135);
        }
        if (contains((int[]) this.groupD, i)) {
            return ColorResources.getThemeColorStateList(context, 2130903131);
        }
        if (contains((int[]) this.groupE, i)) {
            return ColorResourceLoader.loadColorStateList(context, 2131034132);
        }
        if (contains((int[]) this.groupF, i)) {
            return ColorResourceLoader.loadColorStateList(context, 2131034131);
        }
        if (i == 2131165242) {
            return ColorResourceLoader.loadColorStateList(context, 2131034134);
        }
        return null;
    }

    /**
     * Needs an instance from the host constructor, where groupD is a HashSet of PermissionRequest.
     * Only requestCode 1001 is handled, every request with queued callbacks gets the same answer,
     * and the method returns true if any request was answered.
     */
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Iterator it = ((HashSet) this.groupD).iterator();
        boolean handled = false;
        while (it.hasNext()) {
            PermissionRequest permissionRequest = (PermissionRequest) it.next();
            ArrayList callbacks = permissionRequest.callbacks;
            if (requestCode == 1001 && !callbacks.isEmpty()) {
                int index = ArraysKt.indexOf(permissions, "android.permission.RECORD_AUDIO");
                // An empty permissions array, which Android reports for an interrupted request,
                // counts as a denial; a result without RECORD_AUDIO leaves the callbacks queued.
                if (index >= 0 || permissions.length == 0) {
                    // 0 is PackageManager.PERMISSION_GRANTED; the bounds check covers a
                    // grantResults array shorter than permissions. Example: permissions [] gives
                    // index -1, so granted is false.
                    boolean granted = index >= 0 && index < grantResults.length && grantResults[index] == 0;
                    // The callbacks are copied and the list cleared before dispatch, so each is
                    // answered once even if a handler queues a new callback.
                    Iterable pending = JoinUtils.toList(callbacks);
                    callbacks.clear();
                    for (PermissionCallback permissionCallback : (Iterable<PermissionCallback>) pending) {
                        permissionCallback.result.success(Boolean.valueOf(granted));
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * groupA holds the host and the other fields start as empty HashSets, so the int-array group
     * lookups need the other constructor.
     */
    public DrawableTintHelper(Activity host, Lifecycle lifecycle) {
        this.groupD = new HashSet<>();
        this.groupC = new HashSet<>();
        this.extraGroup = new HashSet<>();
        this.groupE = new HashSet<>();
        new HashSet<>();
        this.groupF = new HashSet<>();
        this.groupA = host;
        new HiddenLifecycleReference(lifecycle);
    }

    /** The host activity; only an instance from the host constructor has one. */
    @Override
    public Activity getActivity() {
        return (Activity) this.groupA;
    }
}

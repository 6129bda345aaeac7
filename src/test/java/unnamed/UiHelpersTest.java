/*
 * Robolectric tests for the UI helpers, run with native graphics so bitmaps hold real pixels. They
 * cover tint lists chosen by drawable id, button state lists and color-filter tinting, rating-bar
 * layers, the spinner animation, switching the emoji transformation on and off, fixed window
 * insets, saved-state parceling, layout-param copying, parcelable and accessibility lookups, the
 * order of the AppCompat state restore, and the queue of microphone permission callbacks. reparcel
 * writes a Parcelable and reads it back through its CREATOR. idle moves the main looper's clock
 * forward, so animators and delayed posts run.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.AbsSavedState;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import cn.guangdian.guangdian_client.R;
import com.pichillilorenzo.flutter_inappwebview_android.in_app_browser.InAppBrowserActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiHelpersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private static final int ENABLED = android.R.attr.state_enabled;

    /**
     * Writing leaves the position at the end, so it must be rewound to 0 before reading; recycle
     * then returns the parcel to its pool.
     */
    private static <T> T reparcel(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    /**
     * Runs every animation frame and delayed message that falls due within the given span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tintListsFollowIdGroups() {
        DrawableTintHelper h = new DrawableTintHelper();
        // Each pair holds a drawable id and the default color its tint list must report.
        int[][] loaded = {{0x7f070014, 0xFF43A047}, {0x7f070042, 0xFFFB8C00}, {0x7f07003e, 0xFF8E24AA},
                {0x7f07004d, 0xFF757575}, {0x7f07000a, 0xFF1E88E5}, {0x7f07003a, 0xFFE53935}};
        for (int[] c : loaded) {
            assertEquals(c[1], h.getTintList(ctx, c[0]).getDefaultColor());
        }
        // This id yields a list with separate colors per state.
        assertTrue(h.getTintList(ctx, 0x7f07001d).isStateful());
        // The switch-thumb attribute cannot exist in this build: the three-lookup fallback runs.
        ColorStateList thumb = h.getTintList(ctx, 0x7f070041);
        // A zero theme color would let the checked-state assert below pass by accident, so it must
        // be nonzero.
        int activated = ColorResources.getThemeColor(ctx, 0x7f030059);
        assertNotEquals(0, activated);
        assertEquals(activated, thumb.getColorForState(new int[]{ENABLED, android.R.attr.state_checked}, 1));
        // The unchecked default is 0.
        assertEquals(0, thumb.getDefaultColor());
        // Another id gives a list that defaults to 0, while an id in no group gives null.
        assertEquals(0, h.getTintList(ctx, 0x7f070002).getDefaultColor());
        assertNull(h.getTintList(ctx, 0x7f070001));
    }

    @Test
    public void buttonListAndColorFilterTint() {
        // The enabled state alone keeps the base color, pressed and focused share one other color,
        // and the empty state set is translucent.
        ColorStateList l = DrawableTintHelper.createColorStateList(ctx, 0xFF00FF00);
        int pressed = l.getColorForState(new int[]{ENABLED, android.R.attr.state_pressed}, 0);
        assertEquals(0xFF00FF00, l.getColorForState(new int[]{ENABLED}, 0));
        assertNotEquals(0xFF00FF00, pressed);
        assertEquals(pressed, l.getColorForState(new int[]{ENABLED, android.R.attr.state_focused}, 0));
        assertTrue(Color.alpha(l.getColorForState(new int[0], 0)) < 255);
        ColorDrawable d = new ColorDrawable(Color.WHITE);
        // A null mode falls back to SRC_IN, while an explicit mode is used as given.
        DrawableTintHelper.applyTint(d, Color.RED, null);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), d.getColorFilter());
        DrawableTintHelper.applyTint(d, Color.RED, PorterDuff.Mode.MULTIPLY);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), d.getColorFilter());
    }

    @Test
    public void ratingLayersAreSquareTiles() {
        // Layers 0 and 2 share one square bitmap sized from the dimension. Only the progress
        // layer, index 2, repeats in X. Layer 1 has its own bitmap with alpha 0x80 at (1, 1).
        LayerDrawable l = DrawableTintHelper.createLayerDrawable(new DrawableResources(), ctx, R.dimen.rating_star_size);
        int side = ctx.getResources().getDimensionPixelSize(R.dimen.rating_star_size);
        assertEquals(android.R.id.progress, l.getId(2));
        BitmapDrawable top = (BitmapDrawable) l.getDrawable(2);
        assertEquals(Shader.TileMode.REPEAT, top.getTileModeX());
        assertNull(((BitmapDrawable) l.getDrawable(0)).getTileModeX());
        assertSame(((BitmapDrawable) l.getDrawable(0)).getBitmap(), top.getBitmap());
        assertEquals(side, top.getBitmap().getWidth());
        assertEquals(0xFFFFC107, top.getBitmap().getPixel(side / 2, side / 2));
        assertEquals(0x80, Color.alpha(((BitmapDrawable) l.getDrawable(1)).getBitmap().getPixel(1, 1)));
    }

    @Test
    public void spinnerRunsClosesAndStops() {
        SpinnerDrawable s = new SpinnerDrawable(ctx);
        RingState r = s.ringState;
        // A size chosen before start; the draw below uses explicit 60x60 bounds.
        s.setSize(0);
        s.start();
        assertTrue(s.isRunning());
        // Robolectric plays an endless animator for two cycles: one repeat, then the end.
        idle(5000);
        // After the two cycles, strokeOffset is 1 and the arc's end trim lies past its start.
        assertEquals(1f, s.strokeOffset, 0f);
        assertTrue(r.endTrim > r.startTrim);
        // Starting again while the arc is open begins a shrinking pass of 666 ms, half the usual
        // 1332 ms; after it the duration returns to 1332.
        s.start();
        assertTrue(s.shrinking);
        assertEquals(666L, s.animator.getDuration());
        idle(5000);
        assertFalse(s.shrinking);
        assertEquals(1332L, s.animator.getDuration());
        // At interpolated time 0.5 in a pass that is not shrinking, the arc spans 0.8 of the ring.
        s.applyTransformation(0.5f, r, false);
        assertEquals(0.8f, r.endTrim - r.startTrim, 1e-4f);
        s.setBounds(0, 0, 60, 60);
        s.setAlpha(128);
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        s.draw(new Canvas(b));
        // Takes the highest alpha across all 60 x 60 = 3600 pixels; it must equal the 128 set
        // above.
        int alpha = 0;
        for (int p = 0; p < 3600; p++) {
            alpha = Math.max(alpha, Color.alpha(b.getPixel(p % 60, p / 60)));
        }
        assertEquals(128, alpha);
        PorterDuffColorFilter f = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        // The same filter object is handed on to the ring's paint.
        s.setColorFilter(f);
        assertSame(f, r.paint.getColorFilter());
        // stop resets the end trim to 0.
        s.stop();
        assertEquals(0f, r.endTrim, 0f);
    }

    @Test
    public void emojiToggleWrapsAndFilters() {
        TextView tv = new TextView(ctx);
        TransformationMethod base = tv.getTransformationMethod();
        InputFilter len = new InputFilter.LengthFilter(9);
        tv.setFilters(new InputFilter[]{len});
        TextViewEmojiHelper e = new TextViewEmojiHelper(tv);
        // Enabling twice must neither wrap the method twice nor add the filter twice.
        e.setEnabled(true);
        e.setEnabled(true);
        // The emoji method wraps the previous method, and the emoji filter is appended after the
        // existing filters.
        assertSame(base, ((EmojiTransformationMethod) tv.getTransformationMethod()).wrapped);
        assertArrayEquals(new InputFilter[]{len, e.emojiFilter}, tv.getFilters());
        // Disabling restores the original method and the original filter array.
        e.setEnabled(false);
        assertSame(base, tv.getTransformationMethod());
        assertArrayEquals(new InputFilter[]{len}, tv.getFilters());
        // A password transformation is left unwrapped when emoji support is enabled.
        tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
        e.setEnabled(true);
        assertSame(PasswordTransformationMethod.getInstance(), tv.getTransformationMethod());
        tv.setTransformationMethod(base);
        // refresh(false) leaves the method alone, while refresh(true) wraps it again.
        e.refresh(false);
        assertSame(base, tv.getTransformationMethod());
        e.refresh(true);
        assertTrue(tv.getTransformationMethod() instanceof EmojiTransformationMethod);
    }

    @Test
    public void insetsAreFixedDefaults() {
        // Stable insets return the wrapper itself, waterfall insets are the default, there is no
        // cutout, isVisible(7) is true, and inset ignores its arguments and returns the shared
        // default.
        WindowInsetsWrapper w = new WindowInsetsWrapper();
        WindowInsetsHolder h = w.impl;
        assertSame(w, h.getStableInsets());
        assertEquals(InsetValues.DEFAULT, h.getWaterfallInsets());
        assertNull(h.getDisplayCutout());
        assertTrue(h.isVisible(7));
        assertSame(WindowInsetsHolder.DEFAULT_INSETS, h.inset(1, 2, 3, 4));
        // Equality and hash ignore the wrapper: a holder built with null equals one taken from
        // another wrapper.
        assertEquals(h, new WindowInsetsHolder(null));
        assertEquals(h.hashCode(), new WindowInsetsWrapper().impl.hashCode());
    }

    @Test
    public void savedStatesRoundTrip() {
        // Fields left unset, tags and entries, come back as null, not as empty lists.
        SavedState s = new SavedState();
        s.names = new ArrayList<>(Arrays.asList("a", "b"));
        s.items = new SavedRecord[]{new SavedRecord("r")};
        s.count = 4;
        s.title = "t";
        s.ids = new ArrayList<>(Arrays.asList("i"));
        s.extras = new ArrayList<>(Arrays.asList(new SavedRecord("x")));
        SavedState back = reparcel(s, SavedState.CREATOR);
        assertEquals(s.names, back.names);
        assertNull(back.tags);
        assertEquals("r", back.items[0].name);
        assertEquals(4, back.count);
        assertEquals("t", back.title);
        assertEquals(s.ids, back.ids);
        assertNull(back.entries);
        assertEquals("x", ((SavedRecord) back.extras.get(0)).name);
        // The super state comes back as the same EMPTY_STATE instance.
        SavedCheckState c = new SavedCheckState(AbsSavedState.EMPTY_STATE);
        c.checked = true;
        SavedCheckState cBack = reparcel(c, SavedCheckState.CREATOR);
        assertTrue(cBack.checked);
        assertSame(AbsSavedState.EMPTY_STATE, cBack.getSuperState());
    }

    @Test
    public void layoutParamsCopyMarginsAndGravityNotIndex() {
        // Copying from GravityLayoutParams keeps gravity, margins and size but resets index to 0.
        GravityLayoutParams p = new GravityLayoutParams(10, 20);
        p.gravity = 5;
        p.index = 3;
        p.leftMargin = 7;
        GravityLayoutParams c = new GravityLayoutParams(p);
        assertEquals(Arrays.asList(5, 0, 7, 20), Arrays.asList(c.gravity, c.index, c.leftMargin, c.height));
        // Copying from a plain ViewGroup.LayoutParams takes only the size, so gravity and margins
        // stay 0.
        GravityLayoutParams plain = new GravityLayoutParams((ViewGroup.LayoutParams) p);
        assertEquals(Arrays.asList(0, 0, 10), Arrays.asList(plain.gravity, plain.leftMargin, plain.width));
    }

    @Test
    public void typedParcelableAndNodeHelpers() {
        Bundle b = new Bundle();
        BundledParcel v = new BundledParcel("v");
        b.putParcelable("k", v);
        b.putParcelable("other", new Bundle());
        // A Bundle stored under a key yields null, as does a missing key; only the BundledParcel
        // comes back.
        assertSame(v, AccessibilityNodeUtils.getParcelable("k", b));
        assertNull(AccessibilityNodeUtils.getParcelable("other", b));
        assertNull(AccessibilityNodeUtils.getParcelable("none", b));
        AccessibilityNodeInfo n = new AccessibilityNodeInfo();
        n.setTextSelectable(true);
        n.setUniqueId("node-1");
        assertTrue(AccessibilityNodeUtils.isNodeTextSelectable(n));
        assertEquals("node-1", AccessibilityNodeUtils.getNodeUniqueId(n));
    }

    @Test
    public void appCompatRestoreRunsInOrder() {
        InAppBrowserActivity a = new InAppBrowserActivity();
        // One restored entry is stored under androidx:appcompat.
        a.savedStateRegistry.restoredState.put("androidx:appcompat", new Bundle());
        List<String> calls = new ArrayList<>();
        a.delegate = new AppCompatDelegate() {
            public void installViewFactory() {
                calls.add("install " + a.savedStateRegistry.restoredState.size());
            }

            public void onCreate() {
                calls.add("create " + a.savedStateRegistry.restoredState.size());
            }
        };
        // installViewFactory must run while the entry is still there, and onCreate only after it
        // has been consumed.
        new AppCompatStateRestorer(a).onContextAvailable(a);
        assertEquals(Arrays.asList("install 1", "create 0"), calls);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void micPermissionAnswersQueuedCallbacksOnce() {
        // The pending request is put straight into groupD.
        DrawableTintHelper binding = new DrawableTintHelper(new Activity(), null);
        PermissionRequest req = new PermissionRequest();
        ((HashSet<PermissionRequest>) binding.groupD).add(req);
        List<Object> answers = new ArrayList<>();
        PendingResult result = new PendingResult() {
            public void success(Object o) {
                answers.add(o);
            }

            public void error(String code, String message, Object details) {
                answers.add(code);
            }

            public void notImplemented() {
                answers.add(null);
            }
        };
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        req.callbacks.add(new PermissionCallback(result));
        // Request code 1002, or 1001 with a permission other than RECORD_AUDIO, is not handled.
        assertFalse(binding.onRequestPermissionsResult(1002, mic, new int[]{0}));
        assertFalse(binding.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{0}));
        // Grant result 0 answers the queued callback with true; a repeat with nothing queued
        // returns false.
        assertTrue(binding.onRequestPermissionsResult(1001, mic, new int[]{0}));
        assertFalse(binding.onRequestPermissionsResult(1001, mic, new int[]{0}));
        req.callbacks.add(new PermissionCallback(result));
        // Result -1 answers false.
        assertTrue(binding.onRequestPermissionsResult(1001, mic, new int[]{-1}));
        req.callbacks.add(new PermissionCallback(result));
        // Empty permission and result arrays still count as handled and answer false.
        assertTrue(binding.onRequestPermissionsResult(1001, new String[0], new int[0]));
        // Each queued callback was answered exactly once.
        assertEquals(Arrays.asList(true, false, false), answers);
    }
}

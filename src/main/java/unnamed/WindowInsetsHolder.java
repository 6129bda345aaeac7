/*
 * Holds a WindowInsetsWrapper and answers every inset query with fixed defaults. System, gesture,
 * mandatory, tappable and waterfall insets all resolve to InsetValues.DEFAULT, the cutout is null,
 * every type reports visible, and the instance is never consumed or round. The three
 * wrapper-returning getters hand back the held instance unchanged. The setters and bindView do
 * nothing, so calling them in any order leaves state as it was.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.Objects;

public class WindowInsetsHolder {

    // Insets produced by a fresh builder and passed through all three host-returning steps.
    public static final WindowInsetsWrapper DEFAULT_INSETS;

    static {
        // The builder is picked by API level, newest first: 34 and up gets the Api34 builder, 31
        // to 33 the Api31 one, 30 the Api30 one, 29 the Api29 one, and anything older the base
        // builder. The chain then runs through getInsets, getSafeInsets and getStableInsets on
        // each result's impl.
        DEFAULT_INSETS = (Build.VERSION.SDK_INT >= 34 ? new InsetsBuilderApi34() : Build.VERSION.SDK_INT >= 31 ? new InsetsBuilderApi31() : Build.VERSION.SDK_INT >= 30 ? new InsetsBuilderApi30() : Build.VERSION.SDK_INT >= 29 ? new InsetsBuilderApi29() : new InsetsBuilder()).build().impl
                .getInsets().impl.getSafeInsets().impl.getStableInsets();
    }

    public final WindowInsetsWrapper insets;

    public WindowInsetsHolder(WindowInsetsWrapper insets) {
        this.insets = insets;
    }

    public WindowInsetsWrapper getInsets() {
        return insets;
    }

    public InsetValues getSystemWindowInsets() {
        return InsetValues.DEFAULT;
    }

    public WindowInsetsWrapper getSafeInsets() {
        return insets;
    }

    public CutoutInfo getDisplayCutout() {
        return null;
    }

    public InsetValues getSystemGestureInsets() {
        return InsetValues.DEFAULT;
    }

    /**
     * Mandatory, tappable and waterfall insets all delegate to getSystemWindowInsets, so
     * overriding that one method changes all three.
     */
    public InsetValues getMandatoryInsets() {
        return getSystemWindowInsets();
    }

    public InsetValues getTappableElementInsets() {
        return getSystemWindowInsets();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WindowInsetsHolder)) return false;
        WindowInsetsHolder that = (WindowInsetsHolder) o;
        // Equality compares only the consumed and round flags, the system and gesture insets and
        // the cutout. The held insets field takes no part, so two holders wrapping different
        // insets compare equal here.
        return isConsumed() == that.isConsumed()
                && isRound() == that.isRound()
                && Objects.equals(getSystemWindowInsets(), that.getSystemWindowInsets())
                && Objects.equals(getSystemGestureInsets(), that.getSystemGestureInsets())
                && Objects.equals(getDisplayCutout(), that.getDisplayCutout());
    }

    @Override
    public int hashCode() {
        // Hashes the same five values that equals compares, which keeps the two consistent for
        // subclasses that override any of them.
        return Objects.hash(isConsumed(), isRound(), getSystemWindowInsets(), getSystemGestureInsets(), getDisplayCutout());
    }

    public void bindView(View view) {
    }

    public void setRootWindowInsets(WindowInsetsWrapper rootWindowInsets) {
    }

    public void setInsets(InsetValues[] insetsTypes) {
    }

    public InsetValues getWaterfallInsets() {
        return getSystemWindowInsets();
    }

    public void setStableInsets(InsetValues stableInsets) {
    }

    public WindowInsetsWrapper getStableInsets() {
        return insets;
    }

    public WindowInsetsWrapper inset(int left, int top, int right, int bottom) {
        // Ignores all four amounts and always returns the shared DEFAULT_INSETS, not an adjusted
        // copy of the held insets.
        return DEFAULT_INSETS;
    }

    public void setVisibility(int typeMask) {
    }

    public boolean isVisible(int typeMask) {
        return true;
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }
}

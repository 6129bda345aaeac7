/*
 * Turns each animator frame into ring state: the colour for the fraction, then the trims and
 * rotation, then a redraw of the spinner.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class SpinnerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SpinnerDrawable drawable;
    private final RingState ring;

    public SpinnerUpdateListener(SpinnerDrawable drawable, RingState ring) {
        this.drawable = drawable;
        this.ring = ring;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        SpinnerDrawable.updateArgbColor(fraction, ring);
        drawable.applyTransformation(fraction, ring, false);
        drawable.invalidateSelf();
    }
}

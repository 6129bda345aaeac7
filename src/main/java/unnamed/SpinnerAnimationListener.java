/*
 * Moves the spinner from one animator cycle to the next. Each repeat finishes the cycle, keeps its
 * trims and rotation as the next cycle's starting values and moves on to the next colour. After
 * the closing pass (shrinking) it restarts the animator with the full 1332 ms cycle and hides the
 * arrow; after a full cycle it counts one more canvas turn in strokeOffset, which a start resets.
 */
package unnamed;

import android.animation.Animator;

public final class SpinnerAnimationListener implements Animator.AnimatorListener {
    private final SpinnerDrawable drawable;
    private final RingState ring;

    public SpinnerAnimationListener(SpinnerDrawable drawable, RingState ring) {
        this.drawable = drawable;
        this.ring = ring;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        drawable.strokeOffset = 0f;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        drawable.applyTransformation(1f, ring, true);
        ring.startingStartTrim = ring.startTrim;
        ring.startingEndTrim = ring.endTrim;
        ring.startingRotation = ring.rotation;
        // The last quarter of each cycle blended towards the next colour, so the ring lands on it.
        ring.setColorIndex((ring.colorIndex + 1) % ring.colors.length);
        if (drawable.shrinking) {
            drawable.shrinking = false;
            animation.cancel();
            animation.setDuration(1332L);
            animation.start();
            ring.showArrow = false;
        } else {
            drawable.strokeOffset += 1f;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}

/*
 * Draws an animated progress ring as an arc, with an optional arrowhead, centred in the drawable's
 * bounds. Arc position, colors and sizes live in a shared RingState; applyTransformation turns an
 * animation fraction into trim and rotation values there, and draw reads them each frame. A
 * repeating linear ValueAnimator from 0 to 1 hands this drawable and the RingState to its update
 * and animation listeners. start picks a short 666 ms pass when an arc is still visible and a full
 * 1332 ms cycle starting from zero otherwise; stop resets the state.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public final class SpinnerDrawable extends Drawable implements Animatable {

    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TrimInterpolator TRIM_INTERPOLATOR = new TrimInterpolator();
    /**
     * Has a single entry, so the color blending in updateArgbColor blends that color with itself
     * and the ring keeps one color.
     */
    public static final int[] ARC_COLORS = new int[]{Color.BLACK};

    /**
     * Canvas rotation in degrees around the bounds centre, separate from RingState.rotation, which
     * is measured in whole turns.
     */
    public float rotation;
    public float strokeOffset;
    /**
     * Chooses the closing pass in applyTransformation; within this class only start sets it.
     */
    public boolean shrinking;
    public final Resources resources;
    public final RingState ringState;
    public final ValueAnimator animator;

    /**
     * The default stroke width of 2.5 is used as is, without density scaling, until setSize is
     * called; the animator repeats forever in restart mode, so every cycle runs 0 to 1 again.
     */
    public SpinnerDrawable(Context context) {
        this.resources = context.getResources();
        this.ringState = new RingState();
        this.ringState.colors = ARC_COLORS;
        this.ringState.setColorIndex(0);
        this.ringState.strokeWidth = 2.5f;
        this.ringState.paint.setStrokeWidth(2.5f);
        this.invalidateSelf();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(new SpinnerUpdateListener(this, this.ringState));
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        valueAnimator.addListener(new SpinnerAnimationListener(this, this.ringState));
        this.animator = valueAnimator;
    }

    // Blends towards the next color during the last quarter of the cycle
    public static void updateArgbColor(float factor, RingState state) {
        // Each channel is extracted, interpolated linearly and repacked; for example factor 0.875
        // gives fraction 0.5, so each channel lands halfway between the current and the next
        // color.
        if (factor > 0.75f) {
            float fraction = (factor - 0.75f) / 0.25f;
            int[] colors = state.colors;
            int colorIndex = state.colorIndex;
            int startColor = colors[colorIndex];
            int endColor = colors[(colorIndex + 1) % colors.length];
            int startA = startColor >> 24 & 255;
            int startR = startColor >> 16 & 255;
            int startG = startColor >> 8 & 255;
            int startB = startColor & 255;
            int argb = startA + (int) ((float) ((endColor >> 24 & 255) - startA) * fraction) << 24 | startR + (int) ((float) ((endColor >> 16 & 255) - startR) * fraction) << 16 | startG + (int) ((float) ((endColor >> 8 & 255) - startG) * fraction) << 8;
            int blue = startB + (int) (fraction * (float) ((endColor & 255) - startB));
            state.currentColor = argb | blue;
            return;
        }
        // For the first three quarters of a cycle the current color is used exactly.
        state.currentColor = state.colors[state.colorIndex];
    }

    public final void applyTransformation(float f, RingState ringState, boolean bl) {
        // Closing pass: startTrim moves towards endTrim minus 0.01 while rotation moves to the
        // next whole turn past startingRotation/0.8, e.g. startingRotation 0.5 gives
        // floor(0.625)+1 = 1.
        if (this.shrinking) {
            SpinnerDrawable.updateArgbColor(f, ringState);
            float targetRotation = (float) (Math.floor((double) (ringState.startingRotation / 0.8f)) + 1.0d);
            float startingTrim = ringState.startingStartTrim;
            float endTrim = ringState.startingEndTrim;
            ringState.startTrim = startingTrim + (endTrim - 0.01f - startingTrim) * f;
            ringState.endTrim = endTrim;
            float startingRotation = ringState.startingRotation;
            ringState.rotation = startingRotation + (targetRotation - startingRotation) * f;
        } else if (f != 1.0f || bl) {
            float startingRotation = ringState.startingRotation;
            float startingTrim = ringState.startingStartTrim;
            TrimInterpolator trimInterpolator = TRIM_INTERPOLATOR;
            float endTrim;
            // In the first half the leading edge grows from startingTrim+0.01 towards
            // startingTrim+0.8 while the tail stays put; in the second half the leading edge is
            // fixed at +0.79 and the tail catches up.
            if (f < 0.5f) {
                float scaled = f / 0.5f;
                float interpolated = trimInterpolator.getInterpolation(scaled);
                endTrim = startingTrim + (0.79f * interpolated + 0.01f);
            } else {
                endTrim = startingTrim + 0.79f;
                startingTrim = endTrim - (0.79f * (1.0f - trimInterpolator.getInterpolation((f - 0.5f) / 0.5f)) + 0.01f);
            }
            // Each cycle turns the ring by about 0.21 of a turn, and the canvas turns (f +
            // strokeOffset) × 216 degrees, so f = 0.5 with no offset gives 108 degrees.
            float newRotation = startingRotation + f * 0.20999998f;
            float rotation = (f + this.strokeOffset) * 216.0f;
            ringState.startTrim = startingTrim;
            ringState.endTrim = endTrim;
            ringState.rotation = newRotation;
            this.rotation = rotation;
        }
    }

    /**
     * Inputs are in dp and multiplied by screen density; at density 2.0, stroke 3 becomes 6 px and
     * an arrow of 12 by 6 becomes 24 by 12 px, with the arrow sizes truncated to int.
     */
    public final void setSizeParameters(float centerRadius, float strokeWidth, float arrowWidth, float arrowHeight) {
        float screenDensity = this.resources.getDisplayMetrics().density;
        float strokeWidthPx = strokeWidth * screenDensity;
        RingState state = this.ringState;
        state.strokeWidth = strokeWidthPx;
        state.paint.setStrokeWidth(strokeWidthPx);
        state.centerRadius = centerRadius * screenDensity;
        state.setColorIndex(0);
        state.arrowWidth = (int) (arrowWidth * screenDensity);
        state.arrowHeight = (int) (arrowHeight * screenDensity);
    }

    /**
     * Size 0 picks the larger preset; any other value picks the smaller one.
     */
    public final void setSize(int size) {
        if (size == 0) {
            this.setSizeParameters(11.0f, 3.0f, 12.0f, 6.0f);
        } else {
            this.setSizeParameters(7.5f, 2.5f, 10.0f, 5.0f);
        }
        this.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        canvas.save();
        canvas.rotate(this.rotation, bounds.exactCenterX(), bounds.exactCenterY());
        RingState ringState = this.ringState;
        Paint paint = ringState.paint;
        RectF arcRect = ringState.arcRect;
        float centerRadius = ringState.centerRadius;
        // A positive centerRadius fixes the ring radius; otherwise the ring fits the bounds, e.g.
        // 100×80 bounds, stroke 4 and arrow width 10 at scale 1 give 40 − max(5, 2) = 35.
        float radius = ringState.strokeWidth / 2.0f + centerRadius;
        if (centerRadius <= 0.0f) {
            radius = Math.min(bounds.width(), bounds.height()) / 2.0f - Math.max(ringState.arrowWidth * ringState.arrowScale / 2.0f, ringState.strokeWidth / 2.0f);
        }
        arcRect.set(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
        // Trims and rotation are in turns, so multiplying by 360 gives degrees; the sweep works
        // out to (endTrim − startTrim) × 360.
        float startAngle = (ringState.startTrim + ringState.rotation) * 360.0f;
        float sweepAngle = 360.0f * (ringState.endTrim + ringState.rotation) - startAngle;
        paint.setColor(ringState.currentColor);
        paint.setAlpha(ringState.alpha);
        float inset = ringState.strokeWidth / 2.0f;
        // The background circle is drawn half a stroke inside the ring, then the rect is restored
        // so the arc is drawn on the full radius.
        arcRect.inset(inset, inset);
        canvas.drawCircle(arcRect.centerX(), arcRect.centerY(), arcRect.width() / 2.0f, ringState.circlePaint);
        arcRect.inset(-inset, -inset);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
        Paint arrowPaint = ringState.arrowPaint;
        if (ringState.showArrow) {
            Path arrow = ringState.arrow;
            // The Path is created once and reset on later frames, so no new Path is allocated per
            // frame.
            if (arrow == null) {
                arrow = new Path();
                ringState.arrow = arrow;
                arrow.setFillType(Path.FillType.EVEN_ODD);
            } else {
                arrow.reset();
            }
            float arcRadius = Math.min(arcRect.width(), arcRect.height()) / 2.0f;
            float halfArrowWidth = ringState.arrowWidth * ringState.arrowScale / 2.0f;
            // Builds a triangle with base arrowWidth×scale and height arrowHeight×scale, placed on
            // the ring's right edge; rotating the canvas by the arc's end angle moves it to the
            // end of the arc.
            arrow.moveTo(0.0f, 0.0f);
            arrow.lineTo(ringState.arrowWidth * ringState.arrowScale, 0.0f);
            arrow.lineTo(ringState.arrowWidth * ringState.arrowScale / 2.0f, ringState.arrowHeight * ringState.arrowScale);
            arrow.offset(arcRect.centerX() + arcRadius - halfArrowWidth, arcRect.centerY() + ringState.strokeWidth / 2.0f);
            arrow.close();
            arrowPaint.setColor(ringState.currentColor);
            arrowPaint.setAlpha(ringState.alpha);
            canvas.save();
            canvas.rotate(startAngle + sweepAngle, arcRect.centerX(), arcRect.centerY());
            canvas.drawPath(arrow, arrowPaint);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public int getAlpha() {
        return this.ringState.alpha;
    }

    @Override
    public int getOpacity() {
        // Reports PixelFormat.TRANSLUCENT, since the ring leaves the rest of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return this.animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.ringState.alpha = alpha;
        this.invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter is set only on the arc paint; the arrow and background circle paints do not
        // get it.
        this.ringState.paint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }

    @Override
    public void start() {
        Animator animator = this.animator;
        // Cancelling first and taking the current trims and rotation as starting values lets the
        // new animation continue from where the arc is now.
        animator.cancel();
        float startTrim = this.ringState.startingStartTrim = this.ringState.startTrim;
        float endTrim = this.ringState.startingEndTrim = this.ringState.endTrim;
        this.ringState.startingRotation = this.ringState.rotation;
        // A visible arc is first closed by the shorter pass; an empty arc restarts the full cycle
        // from zero with the first color.
        if (endTrim != startTrim) {
            this.shrinking = true;
            animator.setDuration(666L);
            animator.start();
        } else {
            this.ringState.setColorIndex(0);
            this.ringState.startingStartTrim = 0.0f;
            this.ringState.startingEndTrim = 0.0f;
            this.ringState.startingRotation = 0.0f;
            this.ringState.startTrim = 0.0f;
            this.ringState.endTrim = 0.0f;
            this.ringState.rotation = 0.0f;
            animator.setDuration(1332L);
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Cancels the animation, hides the arrow and zeroes every trim and rotation, then redraws
        // so the ring disappears at once.
        this.animator.cancel();
        this.rotation = 0.0f;
        if (this.ringState.showArrow) {
            this.ringState.showArrow = false;
        }
        this.ringState.setColorIndex(0);
        this.ringState.startingStartTrim = 0.0f;
        this.ringState.startingEndTrim = 0.0f;
        this.ringState.startingRotation = 0.0f;
        this.ringState.startTrim = 0.0f;
        this.ringState.endTrim = 0.0f;
        this.ringState.rotation = 0.0f;
        this.invalidateSelf();
    }
}

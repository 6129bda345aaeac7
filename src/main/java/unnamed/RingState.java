/*
 * The progress ring's shared state: paints, arc bounds, trims and rotation (in turns), sizes,
 * colours and the arrowhead, read and written by SpinnerDrawable and its animator listeners.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class RingState {
    public final Paint paint = new Paint();
    public final Paint arrowPaint = new Paint();
    /** Transparent, so the background circle drawn under the arc shows nothing unless coloured. */
    public final Paint circlePaint = new Paint();
    public final RectF arcRect = new RectF();

    public float startTrim;
    public float endTrim;
    public float rotation;
    public float startingStartTrim;
    public float startingEndTrim;
    public float startingRotation;
    public float strokeWidth;
    public float centerRadius;
    public float arrowScale = 1f;

    public int arrowWidth;
    public int arrowHeight;
    public int colorIndex;
    public int currentColor;
    public int alpha = 255;

    public int[] colors;
    public boolean showArrow;
    public Path arrow;

    public RingState() {
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setAntiAlias(true);
        circlePaint.setColor(Color.TRANSPARENT);
        circlePaint.setAntiAlias(true);
    }

    /** Makes colors[index] the current colour. */
    public void setColorIndex(int index) {
        colorIndex = index;
        currentColor = colors[index];
    }
}

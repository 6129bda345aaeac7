/*
 * Margin layout params that also carry a gravity and an index for a child view. The copy
 * constructor copies margins and gravity; the other constructors leave gravity at 0.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class GravityLayoutParams extends ViewGroup.MarginLayoutParams {

    public int index;
    public int gravity;

    /**
     * The index is not copied and stays 0 in the new object.
     */
    public GravityLayoutParams(GravityLayoutParams source) {
        super(source);
        this.gravity = 0;
        this.gravity = source.gravity;
    }

    public GravityLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        this.gravity = 0;
    }

    public GravityLayoutParams(int width, int height) {
        super(width, height);
    }

    public GravityLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

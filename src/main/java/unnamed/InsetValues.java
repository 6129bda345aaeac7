/*
 * Left, top, right and bottom inset amounts in pixels, compared by value.
 */
package unnamed;

/**
 * Holds immutable inset amounts compared by value: equals checks all four sides and hashCode folds
 * them in the same order, so equal instances hash alike.
 */
public final class InsetValues {
    /**
     * A shared all-zero instance, equal to any new InsetValues(0, 0, 0, 0).
     */
    public static final InsetValues DEFAULT = new InsetValues(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetValues(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InsetValues)) return false;
        InsetValues that = (InsetValues) o;
        return left == that.left && top == that.top && right == that.right && bottom == that.bottom;
    }

    @Override
    public int hashCode() {
        // This is a base-31 fold: (1, 2, 3, 4) gives ((1*31+2)*31+3)*31+4 = 31810, and int
        // overflow simply wraps.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }
}

/*
 * Drawable state sets: STATE_SET is the state of a drawable with no state flags set.
 */
package unnamed;

public final class DrawableStates {
    public static final int[] STATE_SET = new int[0];

    private DrawableStates() {
    }
}

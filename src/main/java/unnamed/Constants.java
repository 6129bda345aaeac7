/*
 * Shared constants. SLOT_COUNT is the number of slots in one Segment: a segment whose slots are all
 * cleaned and that holds no pointers unlinks itself.
 */
package unnamed;

public final class Constants {
    public static final int SLOT_COUNT = 32;

    private Constants() {
    }
}

/*
 * The concrete segment of the list that findSegment walks: SLOT_COUNT slots, each cleaned at most
 * once. FACTORY makes the next segment (id, prev) with no pointers.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerArray;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class Segment extends PointerCountedNode {
    public static final Function2<Long, PointerCountedNode, PointerCountedNode> FACTORY =
            (id, prev) -> new Segment(id, prev, 0);

    private final AtomicIntegerArray cleanedSlots = new AtomicIntegerArray(Constants.SLOT_COUNT);

    public Segment(long id, Node prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public int expectedValue() {
        return Constants.SLOT_COUNT;
    }

    // Counts a slot the first time it is cleaned; the last one unlinks the segment.
    @Override
    public void onSlotCleaned(int index, CoroutineContext context) {
        if (cleanedSlots.compareAndSet(index, 0, 1)) {
            incrementCleaned();
        }
    }
}

/*
 * List node gated by one atomically updated int that packs a pointer count above bit 16 and a
 * cleaned-slot count below it. addPointer, releasePointer and incrementCleaned change it without
 * locks. The node is cleanable when the packed value equals expectedValue and it has a next node.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;
import sun.misc.Unsafe;

public abstract class PointerCountedNode extends Node implements Cleanable {
    public static final AtomicIntegerFieldUpdater cleanedAndPointersUpdater = AtomicIntegerFieldUpdater.newUpdater(PointerCountedNode.class,
            "cleanedAndPointers$volatile");
    public static final long cleanedOffset;
    // Upper 16 bits count pointers, lower bits count cleaned slots
    private volatile int cleanedAndPointers$volatile;
    public abstract int expectedValue();
    public final long pointer;

    static {
        try {
            // Offset used for the Unsafe reads and CAS; any failure is rethrown unchecked.
            cleanedOffset = UnsafeHolder.unsafe.objectFieldOffset(PointerCountedNode.class.getDeclaredField("cleanedAndPointers$volatile"));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public PointerCountedNode(long pointer, Node prev, int pointers) {
        super(prev);
        this.pointer = pointer;
        // Example: pointers 2 stores 2 << 16 = 131072, with no slots cleaned.
        this.cleanedAndPointers$volatile = pointers << 16;
    }

    @Override
    public final boolean canClean() {
        return UnsafeHolder.unsafe.getIntVolatile(this, cleanedOffset) == expectedValue() && getNext() != null;
    }

    public final boolean releasePointer() {
        // Removes one pointer (65536) and reports whether the node just became cleanable.
        return cleanedAndPointersUpdater.addAndGet(this, -65536) == expectedValue() && getNext() != null;
    }

    public final void incrementCleaned() {
        // The whole packed value must equal SLOT_COUNT, so removal needs zero pointers and an
        // exact count.
        if (cleanedAndPointersUpdater.incrementAndGet(this) == Constants.SLOT_COUNT) {
            remove();
        }
    }

    public final boolean addPointer() {
        Unsafe unsafe;
        long offset;
        int current;
        do {
            unsafe = UnsafeHolder.unsafe;
            offset = cleanedOffset;
            current = unsafe.getIntVolatile(this, offset);
            // The CAS retries until it wins, but a cleanable node returns false and never gains a
            // pointer.
            if (current == expectedValue() && getNext() != null) {
                return false;
            }
        } while (!unsafe.compareAndSwapInt(this, offset, current, current + 65536));
        return true;
    }

    public abstract void onSlotCleaned(int index, CoroutineContext context);

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

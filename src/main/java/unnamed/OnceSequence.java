/*
 * Wraps an ItemSequence so that it can be iterated only once.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceSequence implements ItemSequence {

    public final AtomicReference<ItemSequence> sourceRef;

    public OnceSequence(ItemSequence sequence) {
        super();
        this.sourceRef = new AtomicReference<ItemSequence>(sequence);
    }

    @Override
    public final Iterator iterator() {
        // getAndSet(null) is atomic, so exactly one caller, even across threads, gets the source's
        // iterator; every later call reaches Checks.fail.
        ItemSequence source = this.sourceRef.getAndSet(null);
        if (source != null) {
            return source.iterator();
        }
        Checks.fail("This sequence can be consumed only once.");
        return null;
    }
}

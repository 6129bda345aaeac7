/*
 * Wraps a Sequence so that it can be iterated only once.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

public final class OnceSequence implements Sequence {

    public final AtomicReference<Sequence> sourceRef;

    public OnceSequence(Sequence sequence) {
        super();
        this.sourceRef = new AtomicReference<Sequence>(sequence);
    }

    @Override
    public final Iterator iterator() {
        // getAndSet(null) is atomic, so exactly one caller, even across threads, gets the source's
        // iterator; every later call reaches Checks.fail.
        Sequence source = this.sourceRef.getAndSet(null);
        if (source != null) {
            return source.iterator();
        }
        Checks.fail("This sequence can be consumed only once.");
        return null;
    }
}

/*
 * Writes the fields of a ThreadNode. A plain write is enough: the node is not yet shared.
 */
package unnamed;

public final class FutureState {
    public static final FutureState ATOMIC = new FutureState();

    private FutureState() {
    }

    public void setThread(ThreadNode node, Thread thread) {
        node.owner = thread;
    }
}

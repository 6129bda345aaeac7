/*
 * Linked node that records a thread. The no-argument constructor stores the current thread through
 * FutureState.ATOMIC, while UNSET is a shared node with no thread.
 */
package unnamed;

public final class ThreadNode {
    public static final ThreadNode UNSET = new ThreadNode(0);

    public volatile Thread owner;

    public volatile ThreadNode next;

    public ThreadNode() {
        FutureState.ATOMIC.setThread(this, Thread.currentThread());
    }

    // Creates a node without recording the current thread.
    public ThreadNode(int i) {
    }
}

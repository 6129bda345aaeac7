/*
 * Node of a lock-free doubly linked list. next holds the successor, null at the tail, or
 * MediaUtilsKt.CLOSED once the list is closed; findSegment appends with a compare-and-swap on it at
 * NEXT_OFFSET. remove() unlinks a cleanable node by joining its nearest live neighbours.
 */
package unnamed;

public abstract class Node implements Cleanable {
    public static final long NEXT_OFFSET;

    static {
        try {
            NEXT_OFFSET = UnsafeHolder.unsafe.objectFieldOffset(Node.class.getDeclaredField("next"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public volatile Object next;

    private volatile Node prev;

    public Node(Node prev) {
        this.prev = prev;
    }

    // The successor, or null at the tail (also when the link holds CLOSED).
    public final Node getNext() {
        Object value = next;
        return value == MediaUtilsKt.CLOSED ? null : (Node) value;
    }

    // The tail is never unlinked. Otherwise the nearest predecessor and successor that are not
    // cleanable are linked to each other; if either turns cleanable meanwhile, the work is redone.
    public final void remove() {
        while (true) {
            Node right = getNext();
            if (right == null) {
                return;
            }
            while (right.canClean()) {
                Node after = right.getNext();
                if (after == null) {
                    break;
                }
                right = after;
            }
            Node left = prev;
            while (left != null && left.canClean()) {
                left = left.prev;
            }
            right.prev = left;
            if (left != null) {
                left.next = right;
            }
            boolean rightGone = right.canClean() && right.getNext() != null;
            boolean leftGone = left != null && left.canClean();
            if (!rightGone && !leftGone) {
                return;
            }
        }
    }
}

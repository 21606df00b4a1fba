/*
 * A journal's index of span handles: a ring with the index as its head. insert adds a handle at
 * the end; release and drop take one out when it is in the ring, and leave it alone otherwise.
 */
package unnamed;

public final class NodeIndex extends Node {
    public NodeIndex() {
        this.next = this;
        this.prev = this;
    }

    public final void insert(Node node) {
        node.prev = this.prev;
        node.next = this;
        this.prev.next = node;
        this.prev = node;
    }

    public final void release(Node handle) {
        if (handle.next != null) {
            handle.prev.next = handle.next;
            handle.next.prev = handle.prev;
            handle.next = null;
            handle.prev = null;
        }
    }

    // A dropped handle leaves the index just as a released one does.
    public final void drop(Node handle) {
        this.release(handle);
    }
}

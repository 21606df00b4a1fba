/*
 * A journal's log: a ring of nodes (values, spans and sentinels) with the log itself as the ring's
 * head, so a walk off either end meets the log. append adds at the end, link puts a span first,
 * attach puts a span right after a node (at the end when there is none), and unlink takes out the
 * span ending at the given span's position, leaving the given span pointing at its neighbours.
 */
package unnamed;

public final class ChangeLog extends Node {
    public ChangeLog() {
        this.next = this;
        this.prev = this;
    }

    private static void insertAfter(Node node, Node after) {
        node.prev = after;
        node.next = after.next;
        after.next.prev = node;
        after.next = node;
    }

    public final void append(Node node) {
        insertAfter(node, this.prev);
    }

    public final void link(Span span) {
        insertAfter(span, this);
    }

    public final void attach(Span span, Node after) {
        insertAfter(span, after == null ? this.prev : after);
    }

    public final void removeNode(Node node) {
        node.prev.next = node.next;
        node.next.prev = node.prev;
        node.next = null;
        node.prev = null;
    }

    public final void unlink(Span span) {
        for (Node node = this.next; node != this; node = node.next) {
            if (node instanceof Span && ((Span)node).position == span.position) {
                span.prev = node.prev;
                span.next = node.next;
                this.removeNode(node);
                return;
            }
        }
    }
}

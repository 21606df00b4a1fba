/*
 * Neighbours in a log ring that skip sentinels: root is the first node after the given one, tail
 * the first node before it. Both give null for null.
 */
package unnamed;

public final class NodeUtil {
    public static Node root(Node node) {
        if (node != null) {
            do {
                node = node.next;
            } while (node instanceof Tree.Sentinel);
        }

        return node;
    }

    public static Node tail(Node node) {
        if (node != null) {
            do {
                node = node.prev;
            } while (node instanceof Tree.Sentinel);
        }

        return node;
    }
}

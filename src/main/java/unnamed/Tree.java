/*
 * Ordered set of nodes kept sorted by the comparator given at construction; two nodes that compare
 * equal share one place, so insert replaces and returns the one displaced. lookup searches with any
 * comparator that takes a stored node first and a key second. Every change raises the Stats count
 * passed in. Sentinel is a position marker that edits walking a journal log update.
 */
package unnamed;

import java.util.Vector;

public final class Tree {
    public final KeyComparator order;
    public Vector nodes = new Vector();

    public Tree(KeyComparator order) {
        this.order = order;
    }

    private static Vector copy(Vector nodes) {
        Vector copy = new Vector(nodes.size());
        for (int i = 0; i < nodes.size(); ++i) {
            copy.addElement(nodes.elementAt(i));
        }

        return copy;
    }

    public final Snapshot snapshot() {
        return new Snapshot(copy(this.nodes));
    }

    public final void restore(Snapshot snapshot) {
        this.nodes = copy(snapshot.nodes);
    }

    // Index of the first node that does not sort before the key.
    private int search(KeyComparator comparator, Object key) {
        int low = 0;
        int high = this.nodes.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (comparator.compare(this.nodes.elementAt(mid), key) < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }

        return low;
    }

    private Object at(int index) {
        return index < this.nodes.size() ? this.nodes.elementAt(index) : null;
    }

    public final Object lookup(KeyComparator comparator, Object key) {
        Object node = this.at(this.search(comparator, key));
        return node != null && comparator.compare(node, key) == 0 ? node : null;
    }

    // The stored node equal to the given one, or else the first after it, or null.
    public final Object successor(Object node) {
        return this.at(this.search(this.order, node));
    }

    public final Object insert(Stats stats, Object node) {
        int index = this.search(this.order, node);
        Object previous = this.at(index);
        ++stats.count;
        if (previous != null && this.order.compare(previous, node) == 0) {
            this.nodes.setElementAt(node, index);
            return previous;
        }

        this.nodes.insertElementAt(node, index);
        return null;
    }

    // Takes out the node equal to the key and returns it, or null when none is stored.
    public final Object removeEntry(Stats stats, Object key) {
        Object node = this.lookup(this.order, key);
        if (node != null) {
            this.remove(stats, node);
        }

        return node;
    }

    // Takes out this very node; an equal node stored in its place stays.
    public final boolean remove(Stats stats, Object node) {
        int index = this.search(this.order, node);
        if (this.at(index) != node) {
            return false;
        }

        this.nodes.removeElementAt(index);
        ++stats.count;
        return true;
    }

    public static final class Sentinel extends Node {
        public long position;
    }
}

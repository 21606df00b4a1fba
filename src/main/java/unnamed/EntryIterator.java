/*
 * Walks the values of a Tree snapshot in key order, so later changes to the tree do not disturb
 * it.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.Vector;

public final class EntryIterator implements ElementCursor {
    private final Vector nodes;
    private int index;

    public EntryIterator(Snapshot snapshot) {
        this.nodes = snapshot.nodes;
    }

    public final boolean hasNext() {
        return this.index < this.nodes.size();
    }

    public final Object next() throws NoSuchElementException {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }

        return ((ValueNode)this.nodes.elementAt(this.index++)).value;
    }
}

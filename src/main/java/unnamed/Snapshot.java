/*
 * Copy of a Tree's ordered nodes taken at one moment; restore puts it back, release lets the copy
 * go.
 */
package unnamed;

import java.util.Vector;

public final class Snapshot {
    public Vector nodes;

    Snapshot(Vector nodes) {
        this.nodes = nodes;
    }

    public final void release() {
        this.nodes = null;
    }
}

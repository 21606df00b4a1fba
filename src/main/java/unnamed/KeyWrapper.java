/*
 * Orders the value nodes stored in a Tree by their values, using the map's comparator.
 */
package unnamed;

public final class KeyWrapper implements KeyComparator {
    private final KeyComparator comparator;

    public KeyWrapper(KeyComparator comparator) {
        this.comparator = comparator;
    }

    public final int compare(Object first, Object second) {
        return this.comparator.compare(((ValueNode)first).value, ((ValueNode)second).value);
    }
}

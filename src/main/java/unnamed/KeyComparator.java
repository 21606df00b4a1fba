/*
 * Orders two objects: negative, zero or positive as the first sorts before, equal to or after the
 * second.
 */
package unnamed;

public interface KeyComparator {
    int compare(Object first, Object second);
}

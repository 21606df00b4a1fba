/*
 * Iteration contract: hasNext reports whether next can return another element, and next may throw
 * NoSuchElementException.
 */
package unnamed;

import java.util.NoSuchElementException;

public interface ElementCursor {
    boolean hasNext();

    Object next() throws NoSuchElementException;
}

/*
 * Supplies stored values one at a time; codecs call take to read their arguments in the order they
 * were added.
 */
package unnamed;

public interface Source {
   Object take();
}

/*
 * Collects one record at a time: a codec followed by up to three of its arguments.
 */
package unnamed;

public interface Registry {
    void add(Object first);

    void add(Object first, Object second);

    void add(Object first, Object second, Object third);

    void add(Object first, Object second, Object third, Object fourth);
}

/*
 * Applies one record to a writer, taking the record's arguments from the source in the order they
 * were added.
 */
package unnamed;

public interface Codec {
    void apply(Writer writer, Source source);
}

/*
 * Receives changes: single values inserted, updated or deleted, a value restored with its shape,
 * marked spans, and the brackets of an update (begin, end, rollback, commit). Codecs apply decoded
 * messages to a writer, and a TransactionalMap reports its changes to one.
 */
package unnamed;

public interface Writer {
    void insert(Object value);

    void update(Object previous, Object value);

    void delete(Object value);

    void restore(Object target, Object shape);

    void mark(Span span);

    void beginUpdate(int[] data);

    void endUpdate(int[] data);

    void rollback();

    void commit(int[][] data);
}

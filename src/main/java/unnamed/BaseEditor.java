/*
 * Writer that lets every change pass unrecorded; editors extend it and take over the changes they
 * handle.
 */
package unnamed;

public abstract class BaseEditor implements Writer {
    public void insert(Object value) {
    }

    public void update(Object previous, Object value) {
    }

    public void delete(Object value) {
    }

    public void restore(Object target, Object shape) {
    }

    public void mark(Span span) {
    }

    public void beginUpdate(int[] data) {
    }

    public void endUpdate(int[] data) {
    }

    public void rollback() {
    }

    public void commit(int[][] data) {
    }
}

/*
 * Writer used at commit to turn replayed records into journal entries of the owning map. insert,
 * update and delete log their nodes directly. restore unpacks the two-node array queued by
 * MessageCodec and goes through applyUpdate so any shape is bound first.
 */
package unnamed;

public final class UndoRecorder extends BaseEditor {
    private final TransactionalMap owner;

    UndoRecorder(TransactionalMap owner) {
        this.owner = owner;
    }

    public final void insert(Object node) {
        this.owner.journal.logInsert((ValueNode)node);
    }

    public final void update(Object previous, Object node) {
        this.owner.journal.logUpdate((ValueNode)previous, (ValueNode)node);
    }

    public final void delete(Object node) {
        this.owner.journal.logRemove((ValueNode)node);
    }

    public final void restore(Object nodes, Object shape) {
        // The array holds the previous node at index 0 and the new node at index 1, matching the
        // order used when it was queued.
        ValueNode[] pair = (ValueNode[])nodes;
        this.owner.applyUpdate(pair[0], pair[1], shape);
    }
}

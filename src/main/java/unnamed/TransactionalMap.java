/*
 * Ordered store of values kept in a Tree, where every change is recorded in a Journal and reported
 * to an optional listener and observer. beginUpdate snapshots the tree and switches to replay
 * mode, where changes are queued in ReplaySource instead of journaled. commit replays the queued
 * records through UndoRecorder into the journal and releases the snapshot. rollback restores the
 * snapshot and moves the cursor past the queued records without applying them. endUpdate sets
 * skipNext, so the following commit skips the replay. HistoryState changes the tree directly and
 * reports only to the listener.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class TransactionalMap {
    /**
     * Passed to every tree insert and remove, and its count is what the observer is given after a
     * change.
     */
    public Stats stats = new Stats();
    public Tree tree;
    public Journal journal;
    /**
     * Set by beginUpdate and cleared by rollback or by a commit that replays, and it decides
     * whether changes are queued or journaled.
     */
    public boolean replaying;
    public boolean skipNext;
    /**
     * Taken at beginUpdate and then restored on rollback or released on commit; it is null before
     * the first update.
     */
    public Snapshot snapshot;
    public ReplaySource replaySource;
    public ReplayCursor replayCursor;
    public UndoRecorder undoListener;
    /**
     * Reused holder for the key during remove, emptied afterwards so it keeps no reference to the
     * value.
     */
    public ValueNode probeKey;
    public LookupProbe lookupProbe;
    public final EditorState cacheView;
    public Writer listener;
    public MediaHost.Observer observer;

    public TransactionalMap(KeyComparator comparator) {
        this.tree = new Tree(new KeyWrapper(comparator));
        this.journal = new Journal();
        this.snapshot = null;
        this.replaySource = new ReplaySource();
        // The cursor starts at the queue's current end with consumed equal to the record count, so
        // only records added later are replayed.
        this.replayCursor = this.replaySource.cursor();
        this.undoListener = new UndoRecorder(this);
        this.probeKey = new ValueNode(null);
        this.lookupProbe = new LookupProbe();
        this.cacheView = new EditorState();
    }

    public final EntryIterator newIterator() {
        return new EntryIterator(this.tree.snapshot());
    }

    public final Object find(KeyComparator comparator, Object key) {
        // The probe is shared, so its comparator stays set to the last one passed in.
        this.lookupProbe.comparator = comparator;
        ValueNode found = (ValueNode)this.tree.lookup(this.lookupProbe, key);
        // Null is returned both for a missing key and for a stored null value.
        if (found != null) {
            return found.value;
        } else {
            return null;
        }
    }

    public final void beginUpdate(int[] data) {
        // The snapshot is taken before replay mode starts so that rollback can return the tree to
        // this point.
        this.snapshot = this.tree.snapshot();
        this.replaying = true;
        if (this.listener != null) {
            this.listener.beginUpdate(data);
        }

        if (this.observer != null) {
            this.observer.onChange();
        }

    }

    public final void endUpdate(int[] data) {
        this.skipNext = true;
        if (this.listener != null) {
            this.listener.endUpdate(data);
        }

        if (this.observer != null) {
            this.observer.onChange();
        }

    }

    public final void rollback() {
        // Resetting jumps to the queue's current end, which discards the queued records without
        // applying them.
        this.replayCursor.reset();
        this.tree.restore(this.snapshot);
        this.replaying = false;
        if (this.listener != null) {
            this.listener.rollback();
        }

        if (this.observer != null) {
            this.observer.onRollback();
        }

    }

    public final void commit(int[][] data) {
        // After endUpdate, this commit clears the flag without replaying or releasing the
        // snapshot.
        if (this.skipNext) {
            this.skipNext = false;
        } else {
            // Writes the queued changes into the journal.
            this.replayCursor.apply(this.undoListener);
            this.snapshot.release();
            this.replaying = false;
        }

        if (this.listener != null) {
            this.listener.commit(data);
        }

        if (this.observer != null) {
            this.observer.onCommit(this.tree);
        }

    }

    public final Object put(Object value) {
        ValueNode node = new ValueNode(value);
        ValueNode previous = (ValueNode)this.tree.insert(this.stats, node);
        // The tree returns the node it displaced with an equal key, or null for a new key, and
        // that choice selects insert or update recording.
        if (previous == null) {
            this.recordInsert(node);
            return null;
        } else {
            this.recordUpdate(previous, node);
            return previous.value;
        }
    }

    public final void replace(Object value, Object shape, boolean keepShape) {
        ValueNode node = new ValueNode(value);
        ValueNode previous = (ValueNode)this.tree.insert(this.stats, node);
        // Replace only accepts a value whose key is already present; otherwise it throws with the
        // value's text.
        if (previous == null) {
            throw new NoSuchElementException(value.toString());
        } else {
            this.recordReplace(previous, node, shape, keepShape);
        }
    }

    public final Object remove(Object value) {
        // The value is placed in the shared probe node so the tree can compare it as a stored
        // node.
        this.probeKey.value = value;
        ValueNode removed = (ValueNode)this.tree.removeEntry(this.stats, this.probeKey);
        this.probeKey.value = null;
        if (removed == null) {
            return null;
        } else {
            this.recordRemove(removed);
            return removed.value;
        }
    }

    // While an update is running, changes are queued instead of journaled.
    private void recordInsert(ValueNode node) {
        if (this.replaying) {
            Inserter.send(this.replaySource, node);
        } else {
            this.journal.logInsert(node);
        }

        // The listener and observer are told in both modes, and the observer gets the count after
        // the change.
        if (this.listener != null) {
            this.listener.insert(node.value);
        }

        if (this.observer != null) {
            this.observer.onInsert(this.stats.count);
        }

    }

    private void recordUpdate(ValueNode previous, ValueNode node) {
        if (this.replaying) {
            Updater.send(this.replaySource, previous, node);
        } else {
            this.journal.logUpdate(previous, node);
        }

        if (this.listener != null) {
            this.listener.update(previous.value, node.value);
        }

        if (this.observer != null) {
            this.observer.onUpdate(this.stats.count);
        }

    }

    private void recordRemove(ValueNode node) {
        if (this.replaying) {
            Deleter.send(this.replaySource, node);
        } else {
            this.journal.logRemove(node);
        }

        if (this.listener != null) {
            this.listener.delete(node.value);
        }

        if (this.observer != null) {
            this.observer.onRemove(this.stats.count);
        }

    }

    private void recordReplace(ValueNode previous, ValueNode node, Object shape, boolean keepShape) {
        if (this.replaying) {
            // Both nodes travel as one array, and keepShape turns the shape into null, so the
            // later applyUpdate binds nothing.
            MessageCodec.send(this.replaySource, new ValueNode[]{previous, node}, keepShape ? null : shape);
        } else {
            this.applyUpdate(previous, node, keepShape ? null : shape);
        }

        if (this.listener != null) {
            // The listener receives the original shape even when keepShape dropped it from the
            // record.
            this.listener.restore(previous.value, shape);
        }

        if (this.observer != null) {
            this.observer.onUpdate(this.stats.count);
        }

    }

    public final void applyUpdate(ValueNode previous, ValueNode node, Object shape) {
        if (shape != null) {
            ((Shape)shape).bind(node.value);
        }

        this.journal.logUpdate(previous, node);
    }

    // Records changes made during an update so they can be applied on commit.
    public static final class ReplaySource implements Registry {
        public ObjectQueue queue = new ObjectQueue();
        /**
         * Counts records, not queued objects: an add of any arity is one record.
         */
        public int count;

        public final void add(Object first) {
            this.queue.enqueue(first);
            ++this.count;
        }

        public final void add(Object first, Object second) {
            this.queue.enqueue(first);
            this.queue.enqueue(second);
            ++this.count;
        }

        public final void add(Object first, Object second, Object third) {
            this.queue.enqueue(first);
            this.queue.enqueue(second);
            this.queue.enqueue(third);
            ++this.count;
        }

        public final void add(Object first, Object second, Object third, Object fourth) {
            this.queue.enqueue(first);
            this.queue.enqueue(second);
            this.queue.enqueue(third);
            this.queue.enqueue(fourth);
            ++this.count;
        }

        public final ReplayCursor cursor() {
            return new ReplayCursor(this);
        }
    }

    /**
     * Reads records back from a ReplaySource in the order they were added. consumed trails the
     * source's record count until apply catches up.
     */
    public static final class ReplayCursor implements Source {
        public ObjectQueue.ObjectQueueCursor queue;
        public int consumed;
        private final ReplaySource source;

        ReplayCursor(ReplaySource source) {
            this.source = source;
            this.queue = source.queue.cursor();
            this.consumed = source.count;
        }

        public final void reset() {
            this.queue.reset();
            this.consumed = this.source.count;
        }

        public final Object take() {
            return this.queue.next();
        }

        public final void apply(Writer writer) {
            // Each record starts with its Codec, which takes its own arguments through this
            // cursor. For example, MessageCodec.send adds three objects as one record, and here
            // the codec is taken and its apply takes the other two.
            while(this.consumed != this.source.count) {
                Codec codec = (Codec)this.queue.next();
                codec.apply(writer, this);
                ++this.consumed;
            }

        }
    }

    // Compares stored nodes by their value with a configurable comparator.
    public static final class LookupProbe implements KeyComparator {
        public KeyComparator comparator = null;

        public final int compare(Object node, Object key) {
            // The first argument is a stored tree node, and the comparator sees its value against
            // the raw key.
            return this.comparator.compare(((ValueNode)node).value, key);
        }
    }

    /**
     * Changes the enclosing map's tree directly, bypassing the journal and observer and notifying
     * only the listener.
     */
    public final class HistoryState {
        private final TransactionalMap map;

        {
            this.map = TransactionalMap.this;
        }

        public final ValueNode find(ValueNode node) {
            // Returns the tree's successor of the given node, or null when none exists.
            return (ValueNode)this.map.tree.successor(node);
        }

        public final ValueNode append(ValueNode node) {
            ValueNode previous = (ValueNode)this.map.tree.insert(this.map.stats, node);
            // Returns the displaced node, or null when the key was new.
            if (previous == null) {
                if (this.map.listener != null) {
                    this.map.listener.insert(node.value);
                }
            } else if (this.map.listener != null) {
                this.map.listener.update(previous.value, node.value);
            }

            return previous;
        }

        public final boolean dispose(ValueNode node) {
            // The result is true when the node was removed; a listener, if set, is notified.
            if (this.map.tree.remove(this.map.stats, node)) {
                if (this.map.listener != null) {
                    this.map.listener.delete(node.value);
                }
                return true;
            }

            return false;
        }
    }

    /**
     * Exposes the enclosing map's history helper and journal.
     */
    public final class EditorState {
        public final HistoryState history;
        private final TransactionalMap map;

        {
            this.map = TransactionalMap.this;
            this.history = new HistoryState();
        }

        public final HistoryState history() {
            return this.history;
        }

        public final Journal journal() {
            return this.map.journal;
        }
    }
}

/*
 * Append-only object queue stored in linked chunks of CHUNK_SIZE slots. head is the chunk being
 * written, writeIndex is the next slot in it, and count is the total number enqueued. A cursor
 * starts at the current write position and reads forward, so it sees only items added after it was
 * created or last reset.
 */
package unnamed;

public final class ObjectQueue {
    public ObjectQueueChunk head;
    public int writeIndex;
    public int count;
    /**
     * Read whenever a chunk is created, so changing it affects only chunks made afterwards.
     */
    public static int CHUNK_SIZE = 64;

    public ObjectQueue() {
        this.head = new ObjectQueueChunk();
    }

    public final void enqueue(Object value) {
        // The value is stored before the index advances. A full chunk moves writing to its next
        // chunk, linking a new one if none exists. With 64 slots, the 64th item lands at index 63
        // and the next write goes to index 0 of the following chunk.
        this.head.values[this.writeIndex++] = value;
        if (this.writeIndex >= this.head.values.length) {
            if (this.head.next == null) {
                this.head = this.head.next = new ObjectQueueChunk();
            } else {
                this.head = this.head.next;
            }

            this.writeIndex = 0;
        }

        ++this.count;
    }

    public final ObjectQueueCursor cursor() {
        return new ObjectQueueCursor();
    }

    // Fixed-size block of queued values, linked to the following block.
    public static final class ObjectQueueChunk {
        public final Object[] values = new Object[ObjectQueue.CHUNK_SIZE];
        public ObjectQueueChunk next;
    }

    // Read position that starts at the queue's current write position.
    public final class ObjectQueueCursor {
        public ObjectQueueChunk chunk;
        public int readIndex;
        public int count;
        private final ObjectQueue queue;

        {
            this.queue = ObjectQueue.this;
            // The cursor begins where the next write will go, not at the oldest item.
            this.chunk = ObjectQueue.this.head;
            this.readIndex = ObjectQueue.this.writeIndex;
            this.count = ObjectQueue.this.count;
        }

        public final Object next() {
            // There is no check against the writer's position, so callers must read only as many
            // items as were enqueued since the cursor's position, as ReplayCursor does with its
            // counts.
            Object value = this.chunk.values[this.readIndex++];
            if (this.readIndex >= this.chunk.values.length) {
                this.chunk = this.chunk.next;
                this.readIndex = 0;
            }

            // The count advances in step with the queue's count, so the two are equal once the
            // cursor has caught up.
            ++this.count;
            return value;
        }

        public final void reset() {
            // Jumps to the current write position, skipping anything unread.
            this.chunk = this.queue.head;
            this.readIndex = this.queue.writeIndex;
            this.count = this.queue.count;
        }

        public final void copy(ObjectQueueCursor other) {
            // Takes over another cursor's position, chunk and count.
            this.chunk = other.chunk;
            this.readIndex = other.readIndex;
            this.count = other.count;
        }
    }
}

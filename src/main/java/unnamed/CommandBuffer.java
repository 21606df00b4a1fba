/*
 * Queues work to run later and runs it in insertion order on flush. Each entry is either a
 * Runnable or a slice of byte code with a tag, stored across parallel arrays. Byte-code entries
 * run through a ScriptInterpreter. The arrays grow by 16 slots when full, and flush empties the
 * buffer.
 */
package unnamed;

public final class CommandBuffer {
    /**
     * Index of the next free slot, shared by all four arrays, which always have the same length.
     */
    public int size;
    public int[] offsets = new int[16];
    public int[] lengths = new int[16];
    public byte[][] buffers = new byte[16][];
    public Object[] tags = new Object[16];

    public final void add(byte[] bytes, int offset, int length, Object tag) {
        if (this.size >= this.offsets.length) {
            this.grow();
        }

        this.offsets[this.size] = offset;
        this.lengths[this.size] = length;
        this.buffers[this.size] = bytes;
        this.tags[this.size] = tag;
        ++this.size;
    }

    public final void add(Runnable runnable) {
        if (this.size >= this.offsets.length) {
            this.grow();
        }

        // A Runnable entry fills only its tag slot, and flush tells the two kinds apart by the
        // tag's type.
        this.tags[this.size] = runnable;
        ++this.size;
    }

    public final void flush(ScriptInterpreter interp) {
        // The stacks are reset once per flush, before any entry runs. A null interpreter works
        // only when every queued entry is a Runnable.
        if (interp != null) {
            interp.resetStacks();
        }

        for(int i = 0; i < this.size; ++i) {
            if (this.tags[i] instanceof Runnable) {
                ((Runnable)this.tags[i]).run();
            } else {
                // The length and then the tag are pushed before the code at the stored offset
                // runs.
                interp.pushInt(this.lengths[i]);
                interp.pushObject(this.tags[i]);
                interp.execute(this.buffers[i], this.offsets[i]);
                this.buffers[i] = null;
            }

            // Clearing each slot drops references to flushed buffers and tags.
            this.tags[i] = null;
        }

        this.size = 0;
    }

    private void grow() {
        this.offsets = ArrayUtil.expand(this.offsets, 16);
        this.lengths = ArrayUtil.expand(this.lengths, 16);
        this.tags = ArrayUtil.expand(this.tags, 16);
        // The buffers array is copied by hand, with the same 16-slot growth as the other three so
        // all stay aligned.
        byte[][] grown = new byte[this.buffers.length + 16][];
        System.arraycopy(this.buffers, 0, grown, 0, this.buffers.length);
        this.buffers = grown;
    }
}

/*
 * A script node read from a byte array at a given offset: a header, then byte code in the same
 * array. The header is the mode byte, the entry count byte, then two-byte big-endian fields: the
 * script's length, where its resource, enter and exit code start and where each entry starts, all
 * counted from the script's first byte, with 0 for none. Starts are kept as positions in the array,
 * which is both code and resourceData, so enterLength and exitLength are where RenderContext runs
 * the enter and exit code. An entry runs on a worker loader with the script's value and the script
 * pushed. bind hangs the script under a node with a loader and an entry, and each time a render
 * pass leaves it after bind or setValue, runEnter hands that entry to the loader once. flag is set
 * by finish, which resource code calls when it has loaded.
 */
package unnamed;

public final class Script extends TransformNode {
    public final byte[] code;
    public final byte[] resourceData;
    public final int resourceOffset;
    public final int enterLength;
    public final int exitLength;
    public final byte mode;
    public final int length;
    public boolean flag;
    private final int[] entries;
    private int value;
    private WorkerThread.Loader loader;
    private int bound;
    private boolean changed;

    public Script(byte[] data, int offset) {
        this.code = data;
        this.resourceData = data;
        this.mode = data[offset];
        this.entries = new int[data[offset + 1] & 0xFF];
        this.length = ByteCodec.readOffset(data, offset + 2);
        this.resourceOffset = start(data, offset, 4);
        this.enterLength = start(data, offset, 6);
        this.exitLength = start(data, offset, 8);
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i] = start(data, offset, 10 + 2 * i);
        }
    }

    private static int start(byte[] data, int offset, int field) {
        final int relative = ByteCodec.readOffset(data, offset + field);
        return relative == 0 ? 0 : offset + relative;
    }

    /**
     * The entry's start in code as an Integer, or null when the script has no such entry.
     */
    public final Object getEntry(int index) {
        if (index < 0 || index >= this.entries.length || this.entries[index] == 0) {
            return null;
        }
        return new Integer(this.entries[index]);
    }

    public final void runEntry(WorkerThread.Loader loader, int index) {
        loader.load(this.code, this.entries[index], this.value, this);
    }

    public final void bind(WorkerThread.Loader loader, TransformNode node, int entry) {
        this.loader = loader;
        this.parent = node;
        this.bound = entry;
        this.changed = true;
    }

    public final void setValue(int value) {
        this.value = value;
        this.changed = true;
    }

    public final void runEnter(RenderContext context) {
        if (this.changed && this.loader != null) {
            this.changed = false;
            runEntry(this.loader, this.bound);
        }
    }

    public final void finish() {
        this.flag = true;
    }

    public void accept(Listener listener) {
        listener.enter(this);
        listener.leave(this);
    }

    public void release(Listener listener) {
        // A script draws nothing of its own; the node it is bound under draws.
    }
}

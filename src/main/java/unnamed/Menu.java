/*
 * A cell node made by a script (opcode 96) or by RenderContext.createNode over a code array, with
 * the offset where its code starts and length, the offset of the text format command that the
 * renderer decodes for its text. Its content is a scheduled index, a text, or a payload Text the
 * dispatcher draws, in that priority, offset down by offsetY. data is what Events loaded for it.
 * path holds its hit regions for PathFinder in whole units, pathCount ints of them, each region
 * being its id, its count of ints, then commands: 0 move and 1 line (each with x, y), 4 close, 5
 * end of region. setSize gives one rectangle region with the id from setOption; setContent reads
 * the regions from the content's bytes: an id byte, then command bytes (0 and 1 followed by x and
 * y as signed big-endian shorts) up to and including 5. Every setter marks the node child dirty
 * so the next pass repaints it.
 */
package unnamed;

public final class Menu extends TransformNode {
    public final byte[] code;
    public final int offset;
    public final int length;
    public int index;
    public String text;
    public Text payload;
    public int offsetY;
    public Object data;
    public int id;
    public int[] path;
    public int pathCount;

    public Menu(byte[] code, int offset, int length) {
        this.code = code;
        this.offset = offset;
        this.length = length;
        this.resetMatrix();
    }

    public final void setValue(int value) {
        this.offsetY = value;
        this.markChildDirty();
    }

    public final void setOption(int value) {
        this.id = value;
        this.markChildDirty();
    }

    public final void setText(String text) {
        this.text = text;
        this.markChildDirty();
    }

    public final void setIndex(int index) {
        this.index = index;
        this.markChildDirty();
    }

    public final void setSize(int width, int height) {
        this.path = new int[] {this.id, 16, 0, 0, 0, 1, width, 0, 1, width, height, 1, 0, height, 1, 0, 0, 5};
        this.pathCount = 18;
        this.markChildDirty();
    }

    public final void setContent(Text content) {
        this.payload = content;
        final byte[] b = content.data;
        final int end = content.offset + content.length;
        final int[] p = new int[content.length * 2];
        int n = 0;
        int i = content.offset;
        while (i < end) {
            final int start = n;
            p[n] = b[i++] & 0xFF;
            n += 2;
            int op;
            do {
                op = p[n++] = b[i++];
                if (op < 2) {
                    p[n++] = ByteCodec.readShort(b, i);
                    p[n++] = ByteCodec.readShort(b, i + 2);
                    i += 4;
                }
            } while (op != 5);
            p[start + 1] = n - start - 2;
        }
        this.path = p;
        this.pathCount = n;
        this.markChildDirty();
    }

    public void accept(Listener listener) {
        listener.enter(this);
        listener.leave(this);
    }

    public void release(Listener listener) {
        listener.onCell(this);
        listener.onCellDone(this);
    }
}

/*
 * A loaded or savable page: the entries that messages inserted, in order, and the spans they
 * marked. The page is its own message context and writer. Each entry's Java type selects the codec
 * that writes it, and checksums gives one hash per entry and mark over its written message.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Page extends PageData implements ShapeContext, Writer {
    public Vector entries = new Vector();
    public Vector marks = new Vector();

    public Page() {
        this.values[0] = this;
    }

    public final Writer getWriter() {
        return this;
    }

    public final Object getSource() {
        return new Payload();
    }

    public final Shape.Saved readShape(DataInput input) throws IOException {
        return Shape.Saved.read(input);
    }

    public final int size() {
        return this.entries.size() + this.marks.size();
    }

    public static Accessor codecFor(Object entry) {
        if (entry instanceof Integer) {
            return ValueCodec.INSTANCE;
        } else if (entry instanceof int[]) {
            return ListCodec.INSTANCE;
        } else if (entry instanceof KeyedItem) {
            return ((KeyedItem) entry).page == null ? (Accessor) KeyCodec.INSTANCE : PageCodec.INSTANCE;
        } else if (entry instanceof String) {
            return TextCodec.INSTANCE;
        } else if (entry instanceof Shape.Saved) {
            return ShapeCodec.INSTANCE;
        } else if (entry instanceof byte[]) {
            return ScriptCodec.INSTANCE;
        } else if (entry instanceof Long) {
            return TaskCodec.INSTANCE;
        } else if (entry instanceof Sound) {
            return SoundCodec.INSTANCE;
        } else if (entry instanceof Span) {
            return SpanCodec.INSTANCE;
        }
        // A restored pair, kept as {payload, shape}.
        return MessageCodec.instance;
    }

    public final long[] checksums() throws IOException {
        long[] sums = new long[this.size()];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ResultFlag writer = new ResultFlag(new DataOutputStream(bytes));
        for (int i = 0; i < sums.length; i++) {
            bytes.reset();
            writer.writeItem(this, i);
            byte[] message = bytes.toByteArray();
            for (int j = 0; j < message.length; j++) {
                sums[i] = sums[i] * 31 + message[j];
            }
        }
        return sums;
    }

    public final void insert(Object value) {
        this.entries.addElement(value);
    }

    public final void update(Object previous, Object value) {
        this.entries.setElementAt(value, this.entries.indexOf(previous));
    }

    public final void delete(Object value) {
        this.entries.removeElement(value);
    }

    public final void restore(Object target, Object shape) {
        this.entries.addElement(new Object[] {target, shape});
    }

    public final void mark(Span span) {
        this.marks.addElement(span);
    }

    // A page applies every message at once, so the update brackets change nothing.
    public final void beginUpdate(int[] data) {
    }

    public final void endUpdate(int[] data) {
    }

    public final void rollback() {
    }

    public final void commit(int[][] data) {
    }
}

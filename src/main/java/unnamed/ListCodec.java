/*
 * Message type 10: an int array, written as its count followed by the ints. read registers the value with this codec, write emits the type byte and
 * the value, and apply inserts the value into the writer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ListCodec implements Codec, Accessor {
    public static final ListCodec INSTANCE = new ListCodec();

    public final void read(DataInput input, Registry registry, ContextSource context) throws IOException {
        int[] list = new int[input.readInt()];
        for (int i = 0; i < list.length; i++) {
            list[i] = input.readInt();
        }
        registry.add(INSTANCE, list);
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(10);
        int[] list = (int[]) source.take();
        output.writeInt(list.length);
        for (int i = 0; i < list.length; i++) {
            output.writeInt(list[i]);
        }
    }
}

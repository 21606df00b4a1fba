/*
 * Message type 11: a KeyedItem without a page, written as its UTF key. read registers the value with this codec, write emits the type byte and
 * the value, and apply inserts the value into the writer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class KeyCodec implements Codec, Accessor {
    public static final KeyCodec INSTANCE = new KeyCodec();

    public final void read(DataInput input, Registry registry, ContextSource context) throws IOException {
        registry.add(INSTANCE, new KeyedItem(input.readUTF()));
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(11);
        output.writeUTF(((KeyedItem) source.take()).key);
    }
}

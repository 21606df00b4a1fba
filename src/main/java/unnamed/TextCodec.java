/*
 * Message type 12: a String, written as UTF. read registers the value with this codec, write emits the type byte and
 * the value, and apply inserts the value into the writer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class TextCodec implements Codec, Accessor {
    public static final TextCodec INSTANCE = new TextCodec();

    public final void read(DataInput input, Registry registry, ContextSource context) throws IOException {
        registry.add(INSTANCE, input.readUTF());
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(12);
        output.writeUTF((String) source.take());
    }
}

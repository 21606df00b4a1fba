/*
 * Message type 9: one int, held as an Integer. read registers the value with this codec, write emits the type byte and
 * the value, and apply inserts the value into the writer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ValueCodec implements Codec, Accessor {
    public static final ValueCodec INSTANCE = new ValueCodec();

    public final void read(DataInput input, Registry registry, ContextSource context) throws IOException {
        registry.add(INSTANCE, new Integer(input.readInt()));
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(9);
        output.writeInt(((Integer) source.take()).intValue());
    }
}

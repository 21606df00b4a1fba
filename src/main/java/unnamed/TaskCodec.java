/*
 * Message type 17: one long, held as a Long. read registers the value with this codec, write emits the type byte and
 * the value, and apply inserts the value into the writer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class TaskCodec implements Codec, Accessor {
    public static final TaskCodec INSTANCE = new TaskCodec();

    public final void read(DataInput input, Registry registry, ContextSource context) throws IOException {
        registry.add(INSTANCE, new Long(input.readLong()));
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(17);
        output.writeLong(((Long) source.take()).longValue());
    }
}

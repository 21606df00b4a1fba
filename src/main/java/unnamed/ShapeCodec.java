/*
 * Message type 14: a Shape.Saved, read through the ShapeContext and written in its own form. read registers the value with this codec, write emits the type byte and
 * the value, and apply inserts the value into the writer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ShapeCodec implements Codec, Accessor {
    public static final ShapeCodec INSTANCE = new ShapeCodec();

    public final void read(DataInput input, Registry registry, ContextSource context) throws IOException {
        registry.add(INSTANCE, ((ShapeContext) context).readShape(input));
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(14);
        ((Storable) source.take()).write(output);
    }
}

/*
 * Codec for a message that carries two objects. send queues the codec followed by both objects
 * into a Registry. write emits type byte 18 and then each object's own serialised form. read
 * rebuilds a payload and a saved shape from the input and registers them. apply hands the two
 * values it takes to writer.restore.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class MessageCodec implements Codec, Accessor {
    public static final MessageCodec instance = new MessageCodec();

    public static void send(Registry reg, Object target, Object value) {
        reg.add(instance, target, value);
    }

    public final void read(DataInput input, Registry registry, ContextSource ctx) throws IOException {
        // The payload instance comes from the context and is filled in place, and the context must
        // also be a ShapeContext.
        Payload payload = (Payload)ctx.getSource();
        payload.read(input);
        Shape.Saved shape = ((ShapeContext)ctx).readShape(input);
        registry.add(instance, payload, shape);
    }

    public final void apply(Writer writer, Source source) {
        // The two values are taken in the order they were added: the target first, then the value.
        writer.restore(source.take(), source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(18);
        ((Storable)source.take()).write(output);
        ((Storable)source.take()).write(output);
    }
}

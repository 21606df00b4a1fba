/*
 * Message type 15: a script's code bytes, written as their count followed by the bytes. read registers the value with this codec, write emits the type byte and
 * the value, and apply inserts the value into the writer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ScriptCodec implements Codec, Accessor {
    public static final ScriptCodec INSTANCE = new ScriptCodec();

    public final void read(DataInput input, Registry registry, ContextSource context) throws IOException {
        byte[] code = new byte[input.readInt()];
        input.readFully(code);
        registry.add(INSTANCE, code);
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(15);
        byte[] code = (byte[]) source.take();
        output.writeInt(code.length);
        output.write(code);
    }
}

/*
 * Message type 19: a Sound, written as its byte count followed by its bytes. read registers a new
 * Sound over the bytes read with this codec, and apply inserts it into the writer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class SoundCodec implements Codec, Accessor {
    public static final SoundCodec INSTANCE = new SoundCodec();

    public final void read(DataInput input, Registry registry, ContextSource context) throws IOException {
        byte[] data = new byte[input.readInt()];
        input.readFully(data);
        registry.add(INSTANCE, new Sound(data, 0, data.length));
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(19);
        Sound sound = (Sound) source.take();
        output.writeInt(sound.length);
        output.write(sound.data, sound.offset, sound.length);
    }
}

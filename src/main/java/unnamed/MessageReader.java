/*
 * Decodes a stream of messages until the input ends. Each message starts with a type byte that
 * selects a codec's Accessor. The accessor reads the fields and registers the codec together with
 * its arguments into the reusable ArgBuffer. The codec is then taken out first and applied to the
 * registry's writer, taking its remaining arguments from the same buffer. All messages share the
 * context held in the registry's first value slot.
 */
package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

public final class MessageReader {
    private PageData registry;
    private DataInput input;
    private ArgBuffer argBuffer;

    public MessageReader(PageData registry, DataInput in) {
        this.registry = registry;
        this.input = in;
        this.argBuffer = new ArgBuffer();
    }

    public final void readAll() throws IOException {
        // Running out of input is the only normal exit. Other IOExceptions and unknown type bytes
        // propagate to the caller.
        try {
            while(true) {
                this.readMessage();
            }
        } catch (EOFException e) {
            this.input = null;
        }
    }

    private void readMessage() throws IOException {
        byte type = this.input.readByte();
        Accessor accessor;
        // Type bytes 9 to 20 select a codec; every other value is rejected.
        switch(type) {
        case 9:
            accessor = ValueCodec.INSTANCE;
            break;
        case 10:
            accessor = ListCodec.INSTANCE;
            break;
        case 11:
            accessor = KeyCodec.INSTANCE;
            break;
        case 12:
            accessor = TextCodec.INSTANCE;
            break;
        case 13:
            accessor = MarkCodec.INSTANCE;
            break;
        case 14:
            accessor = ShapeCodec.INSTANCE;
            break;
        case 15:
            accessor = ScriptCodec.INSTANCE;
            break;
        case 16:
            accessor = SpanCodec.INSTANCE;
            break;
        case 17:
            accessor = TaskCodec.INSTANCE;
            break;
        case 18:
            accessor = MessageCodec.instance;
            break;
        default:
            throw new RuntimeException("Unknown message type");
        case 19:
            accessor = SoundCodec.INSTANCE;
            break;
        case 20:
            accessor = PageCodec.INSTANCE;
        }

        // The accessor fills the buffer through one add call, which overwrites all four slots and
        // rewinds the read position.
        accessor.read(this.input, this.argBuffer, this.registry.values[0]);
        // The first value taken is the codec itself, so a codec registered with two arguments
        // leaves exactly those two for its apply.
        Codec codec = (Codec)this.argBuffer.take();
        codec.apply(this.registry.getWriter(), this.argBuffer);
    }

    // Holds the arguments of one decoded message until they are taken in order.
    private static final class ArgBuffer implements Source, Registry {
        private Object[] values = new Object[4];
        private int readPos;

        private ArgBuffer() {
            // The read position starts past the end so a take before any add fails.
            this.readPos = this.values.length;
        }

        /**
         * Every add overwrites all four slots, nulling the unused ones, so nothing from the
         * previous message survives.
         */
        public final void add(Object first, Object second, Object third, Object fourth) {
            this.values[0] = first;
            this.values[1] = second;
            this.values[2] = third;
            this.values[3] = fourth;
            this.readPos = 0;
        }

        public final void add(Object first, Object second, Object third) {
            this.values[0] = first;
            this.values[1] = second;
            this.values[2] = third;
            this.values[3] = null;
            this.readPos = 0;
        }

        public final void add(Object first, Object second) {
            this.values[0] = first;
            this.values[1] = second;
            this.values[2] = null;
            this.values[3] = null;
            this.readPos = 0;
        }

        public final void add(Object first) {
            this.values[0] = first;
            this.values[1] = null;
            this.values[2] = null;
            this.values[3] = null;
            this.readPos = 0;
        }

        public final Object take() {
            // At most four takes follow each add, and each taken slot is cleared. Taking beyond
            // the stored arguments but within four returns null.
            if (this.readPos >= 4) {
                throw new RuntimeException("Attempt to read more data than was stored!");
            } else {
                Object value = this.values[this.readPos];
                this.values[this.readPos++] = null;
                return value;
            }
        }
    }
}

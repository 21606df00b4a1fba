/*
 * Byte payload of a MessageCodec message: an int length followed by that many bytes. read fills
 * this instance in place, write emits the same layout.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Payload extends ByteSlice implements Storable {

    public Payload() {
        super(null, 0, 0);
    }

    public final void read(DataInput input) throws IOException {
        this.data = new byte[input.readInt()];
        input.readFully(this.data);
        this.offset = 0;
        this.length = this.data.length;
    }

    public final void write(DataOutput output) throws IOException {
        output.writeInt(this.length);
        output.write(this.data, this.offset, this.length);
    }
}

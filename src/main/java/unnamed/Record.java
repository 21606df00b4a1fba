/*
 * A stored record as opcode 148 decodes it from a byte array: an int value, then the offset at
 * which a script starts within the data, then the count-prefixed data bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Record {
    public int value;
    public int offset;
    public byte[] data;

    public static Record read(DataInputStream in) throws IOException {
        Record record = new Record();
        record.value = in.readInt();
        record.offset = in.readInt();
        record.data = new byte[in.readInt()];
        in.readFully(record.data);
        return record;
    }
}

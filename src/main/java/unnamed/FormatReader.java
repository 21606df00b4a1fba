/*
 * Reads the header of a saved page, the format byte that ResultFlag writes, and returns an empty
 * page for the messages that follow. Any other format byte throws.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class FormatReader {
    public static final FormatReader INSTANCE = new FormatReader();

    public static final byte FORMAT = 1;

    public final Page read(DataInput input) throws IOException {
        if (input.readByte() != FORMAT) {
            throw new IOException("format");
        }
        return new Page();
    }
}

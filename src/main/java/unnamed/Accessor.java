/*
 * Reads one message's fields from the input and registers its codec with them; write emits the
 * message's type byte and the same fields for the arguments taken from the source.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Accessor {
    void read(DataInput input, Registry registry, ContextSource context) throws IOException;

    void write(DataOutput output, Source source) throws IOException;
}

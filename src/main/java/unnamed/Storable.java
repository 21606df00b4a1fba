/*
 * An object that writes its own serialised form.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public interface Storable {
    void write(DataOutput output) throws IOException;
}
